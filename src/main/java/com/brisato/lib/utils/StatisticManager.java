/*
 * Keeps a per-process singleton that obtains a numeric id for the device and for package units
 * from a server, caches it in preference storage, and queues user operations for upload. saveOp
 * appends entries to a JSON array under "oplist", and flushStat sends that array along with the
 * gid and the own package unit. onResult, registered as the sender's callback, stores returned ids
 * and trims the uploaded part of the list. Id requests go through requestStat or reportUnit, and
 * requestStat is throttled and suppressed while a request is pending. exit detaches the callback
 * and drops the singleton, so the next getInstance builds a fresh one.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.lib.controller.GlobalLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticManager
		implements RequestCallback
{
	/**
	 * Static, so the three-minute throttle in requestStat carries over to instances recreated
	 * after exit.
	 */
	private static long lastSendTime = 0L;
	private static StatisticManager instance = null;
	private Context mContext;
	private PrefStorage statCache;
	private PrefStorage deviceStorage;
	private PushDataManager unitProvider;
	private KeymapRequest sender;
	/**
	 * Set when a gid request answers with code 11 and cleared on success or on code -1; while it
	 * is set, requestStat sends nothing.
	 */
	private boolean waitingGid = false;

	private StatisticManager(Context context, Handler handler, PushDataManager dataManager)
	{
		this.mContext = context;
		this.statCache = new PrefStorage(this.mContext, "msg_statistic");
		this.deviceStorage = new PrefStorage(this.mContext, "device_id");
		this.unitProvider = dataManager;
		this.sender = KeymapRequest.getInstance(handler, this.mContext);
		((CallbackRegistrable) this.sender).registerCallback(this);
		// without a stored device id, take the cached gid, then the own unit's gid, else request one
		if (!isValidId(this.deviceStorage.getString("device_id", null)))
		{
			long gid = this.statCache.getLong("gid");
			if (gid > 0L)
			{
				this.deviceStorage.putString("device_id", new StringBuilder(String.valueOf(gid)).toString());
			} else
			{
				PushPkgUnit selfUnit = this.unitProvider.getPkgUnit(null);
				if (selfUnit != null)
				{
					String unitGid = selfUnit.getGid();
					if (isValidId(unitGid))
					{
						this.deviceStorage.putString("device_id", new StringBuilder(String.valueOf(unitGid)).toString());
						return;
					}
				}
				requestStat();
			}
		}
	}

	/**
	 * Later calls ignore their arguments and return the existing instance until exit clears it.
	 */
	public static synchronized StatisticManager getInstance(Context context, Handler handler, PushDataManager dataManager)
	{
		if (instance == null)
		{
			instance = new StatisticManager(context, handler, dataManager);
		}
		return instance;
	}

	private String getUuid()
	{
		String uuid = this.deviceStorage.getString("uuid", null);
		if (uuid == null)
		{
			uuid = DeviceIdProvider.getDeviceId(this.mContext);
			// The provider's id is cached only when it is longer than three characters, so a null
			// or short id is fetched again on the next call.
			if ((uuid != null) && (uuid.length() > 3))
				this.deviceStorage.putString("uuid", uuid);
		}
		return uuid;
	}

	private static boolean isValidId(String id)
	{
		// Rejects null, empty and the placeholder strings "-1", "null" and "unknown"; any other
		// string, numeric or not, counts as valid.
		return (id != null) && (id.length() != 0) && (id.equals("-1") != true) && (id.equals("null") != true) && (id.equals("unknown") != true);
	}

	public final void exit()
	{
		if (this.sender != null)
		{
			this.sender.unregisterCallback(this);
			this.sender = null;
		}
		instance = null;
	}

	public final void flushStat()
	{
		String uuid;
		PushPkgUnit selfUnit;
		long gid = this.statCache.getLong("gid");
		// Only a negative stored gid discards the queued operations; otherwise the list is sent
		// only when it is non-empty and the own unit is known.
		if (gid < 0L)
		{
			GlobalLog.e("CANNOT GET GID SO ABANDON STAT");
			this.statCache.putString("oplist", "");
		} else if (this.sender != null)
		{
			uuid = getUuid();
			String opList = this.statCache.readString("oplist");
			if ((opList != null) && (opList.length() != 0))
			{
				selfUnit = this.unitProvider.getPkgUnit(null);
				if (selfUnit == null)
				{
					GlobalLog.e("SELF UNIT IS NULL");
				} else
				{
					GlobalLog.d("SEND STAT MSG: " + gid);
					this.sender.sendStat(gid, opList, selfUnit, uuid);
				}
			}
		}
	}

	public final String getDeviceId()
	{
		String deviceId = this.deviceStorage.getString("device_id", null);
		// Falls back to the cached uuid and then to the provider, with the same caching rule as
		// getUuid.
		if (!isValidId(deviceId))
		{
			deviceId = this.deviceStorage.getString("uuid", null);
			if (deviceId == null)
			{
				deviceId = DeviceIdProvider.getDeviceId(this.mContext);
				if ((deviceId != null) && (deviceId.length() > 3))
					this.deviceStorage.putString("uuid", deviceId);
			}
		}
		return deviceId;
	}

	@Override
	public final void onResult(int action, String url, int resultCode, NetworkTask task)
	{
		if (action == 5)// gid request
		{
			if (resultCode == 11)
			{
				this.waitingGid = true;
				return;
			}
			// Result codes other than 11, 0 and -1 leave waitingGid unchanged.
			if (resultCode == 0)
			{
				this.waitingGid = false;
				String id;
				try
				{
					JSONObject response = new JSONObject(task.getWebContent());
					PushPkgUnit unit = (PushPkgUnit) task.attach;
					id = response.optString("id");
					if ((id != null) && (this.statCache != null))
					{
						if (unit != null)
						{
							unit.setGid(new StringBuilder(String.valueOf(id)).toString());
							// An id for another package is only attached to its unit; device_id
							// and gid are stored only for the own package or when the request had
							// no unit.
							if (TextUtils.equals(this.mContext.getPackageName(), unit.packageName))
							{
								Log.v("MsgStatisic", "GET GID0: " + id);
								this.deviceStorage.putString("device_id", new StringBuilder(String.valueOf(id)).toString());
								try
								{
									// A non-numeric or non-positive id is still kept as device_id
									// but is not stored as gid.
									long gid = Long.parseLong(id);
									if (gid > 0L)
										this.statCache.putLong("gid", gid);
								} catch (Exception ignored)
								{
								}
							}
						} else
						{
							Log.v("MsgStatisic", "GET GID1: " + id);
							this.deviceStorage.putString("device_id", new StringBuilder(String.valueOf(id)).toString());
							try
							{
								long gid = Long.parseLong(id);
								if (gid > 0L)
									this.statCache.putLong("gid", gid);
							} catch (Exception ignored)
							{
							}
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			} else if (resultCode == -1)
			{
				this.waitingGid = false;
				Log.v("MsgStatisic", "GET GID FAILED");
			}
			return;
		}
		if (action == 6)// statistics upload
		{
			if (resultCode == 0)
			{
				// Locks the same object as saveOp, so an append cannot interleave with the trim.
				synchronized (this.statCache)
				{
					// keep the operations saved while the list was being sent
					String sent = task.getParam("oplist");
					String stored = this.statCache.readString("oplist");
					// Example: sent "[A]" and stored "[A,B]"; stored starts with "[A", and the
					// remainder after sent's length is "B]", so "[B]" stays queued. If stored is
					// not a longer list beginning with the sent entries, the list is emptied.
					boolean more = (sent != null) && (stored != null) && (stored.length() > sent.length())
							&& stored.startsWith(sent.substring(0, sent.length() - 1));
					this.statCache.putString("oplist", more ? "[" + stored.substring(sent.length()) : "");
					Log.v("MsgStatisic", "STATISTIC SUCC");
				}
			}
			return;
		}
	}

	public final void reportUnit(PushPkgUnit unit)
	{
		if (unit == null)
			return;
		String packageName = unit.packageName;
		if (TextUtils.equals(this.mContext.getPackageName(), packageName))
		{
			// The own package goes through requestStat, which applies the device-id check and the
			// throttle.
			requestStat();
			return;
		}
		// A gid that parses to a positive long means the unit already has an id; null, non-numeric
		// or non-positive values lead to a request with this device's uuid.
		String gid = unit.getGid();
		boolean gotGid = false;
		if (gid != null)
		{
			try
			{
				if (Long.parseLong(gid) > 0L)
					gotGid = true;
			} catch (Exception ignored)
			{
			}
		}
		if (gotGid)
		{
			return;
		}
		if (this.sender != null)
		{
			this.sender.requestGid(getUuid(), unit);
			return;
		}
	}

	/**
	 * Appends an operation to the stored list, keeping at most the 50 newest entries.
	 */
	public final void saveOp(long mid, int op)
	{
		synchronized (this.statCache)
		{
			String stored = this.statCache.readString("oplist");
			if (stored == null)
				stored = "";
			try
			{
				JSONArray storedOps = null;
				JSONArray ops;
				// A stored string of one character or less is treated as empty and starts a new
				// array.
				if ((stored != null) && (stored.length() > 1))
				{
					storedOps = new JSONArray(stored);
				} else
				{
					storedOps = new JSONArray();
				}
				if (storedOps.length() > 49)
				{
					ops = new JSONArray();
					// Keeps the last 49 entries so that the list holds 50 after the append; for
					// example, with 60 stored it copies indices 11 to 59.
					for (int i = -49 + storedOps.length(); (i < storedOps.length()) && (i >= 0); i++)
						ops.put(storedOps.get(i));
				}
				else
				{
					ops = storedOps;
				}
				JSONObject entry = new JSONObject();
				entry.put("mid", mid);
				entry.put("op", op);
				entry.put("time", System.currentTimeMillis());
				ops.put(entry);
				GlobalLog.v("SAVE STAT: " + ops.toString());
				synchronized (this.statCache)
				{
					this.statCache.putString("oplist", ops.toString());
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void requestStat()
	{
		// Nothing is requested once a valid device id is stored.
		if (isValidId(this.deviceStorage.getString("device_id", null)) == true)
			return;
		PushPkgUnit selfUnit = this.unitProvider.getPkgUnit(null);
		String uuid = getUuid();
		if (!waitingGid)
		{
			long now = System.currentTimeMillis();
			// Sends at most one request per 180000 ms (three minutes), counted from the last send
			// across instances.
			if (now - lastSendTime > 180000L)
			{
				lastSendTime = System.currentTimeMillis();
				this.sender.requestGid(uuid, selfUnit);
			}
		}
	}
}
