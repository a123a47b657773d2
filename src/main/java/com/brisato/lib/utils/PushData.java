package com.brisato.lib.utils;

import android.os.Bundle;

/**
 * One message of the push server, kept per package by PushPkgUnit. Types: 1 link or launch notice, 2 image notice,
 * 3 app recommendation with its APK, 4 update, 5 forced update, 6 game-install message.
 * Images are stored as imgDir/imageId.png and bigImgDir/bigImageId.png, the APK as filesDir/id.apk.
 */
public final class PushData {
	public static final int[] TYPES = { 1, 2, 3, 4, 5, 6 };

	public long id = -1;
	public int type = -1;
	public long imageId;
	public long bigImageId;
	public String title;
	public String content;
	public String md5ImgId;
	public String packageName;
	public int version;
	public String description;
	public String link;
	public String md5BigImgId;
	public String md5;
	public long expireTime;
	/** the package of the unit the message belongs to */
	public String ownerPackage;
	public String apkPath;
	public String launchAction;
	public boolean resUpdate;
	public boolean verifyFailed;

	public PushData() {
	}

	public PushData(PushData data) {
		this(data.getBundle());
	}

	public PushData(Bundle b) {
		id = b.getLong("id", -1);
		type = b.getInt("type", -1);
		imageId = b.getLong("imageId");
		bigImageId = b.getLong("bigImageId");
		title = b.getString("title");
		content = b.getString("content");
		md5ImgId = b.getString("md5ImgId");
		packageName = b.getString("packageName");
		version = b.getInt("version");
		description = b.getString("description");
		link = b.getString("link");
		md5BigImgId = b.getString("md5BigImgId");
		md5 = b.getString("md5");
		expireTime = b.getLong("expireTime");
		ownerPackage = b.getString("ownerPackage");
		apkPath = b.getString("apkPath");
		launchAction = b.getString("launchAction");
		resUpdate = b.getBoolean("resUpdate");
		verifyFailed = b.getBoolean("verifyFailed");
	}

	public PushData(long id, int type, long imgId, long bigImgId, String title, String content, String url,
			String pkgName, int version, String fullContent, String md5ImgId, String md5BigImgId, String md5,
			long expireTime, String belongPkg) {
		this.id = id;
		update(type, imgId, bigImgId, title, content, url, pkgName, version, fullContent, md5ImgId, md5BigImgId,
				md5, expireTime, belongPkg);
	}

	public final void update(int type, long imgId, long bigImgId, String title, String content, String url,
			String pkgName, int version, String fullContent, String md5ImgId, String md5BigImgId, String md5,
			long expireTime, String belongPkg) {
		this.type = type;
		this.imageId = imgId;
		this.bigImageId = bigImgId;
		this.title = title;
		this.content = content;
		this.link = url;
		this.packageName = pkgName;
		this.version = version;
		this.description = fullContent;
		// a launch push carries "brisato=<op>#gameid=..#customid=.." in its full content
		this.launchAction = fullContent;
		this.md5ImgId = md5ImgId;
		this.md5BigImgId = md5BigImgId;
		this.md5 = md5;
		this.expireTime = expireTime;
		this.ownerPackage = belongPkg;
	}

	public final Bundle getBundle() {
		Bundle b = new Bundle();
		b.putLong("id", id);
		b.putInt("type", type);
		b.putLong("imageId", imageId);
		b.putLong("bigImageId", bigImageId);
		b.putString("title", title);
		b.putString("content", content);
		b.putString("md5ImgId", md5ImgId);
		b.putString("packageName", packageName);
		b.putInt("version", version);
		b.putString("description", description);
		b.putString("link", link);
		b.putString("md5BigImgId", md5BigImgId);
		b.putString("md5", md5);
		b.putLong("expireTime", expireTime);
		b.putString("ownerPackage", ownerPackage);
		b.putString("apkPath", apkPath);
		b.putString("launchAction", launchAction);
		b.putBoolean("resUpdate", resUpdate);
		b.putBoolean("verifyFailed", verifyFailed);
		return b;
	}

	public final long getId() {
		return id;
	}

	/** the token of this message's APK download */
	public final String getToken() {
		return "download:" + id;
	}

	/** the token of this message's image download, big or small */
	public final String buildToken(boolean big) {
		return (big ? "bigimg:" : "img:") + id;
	}

	/** one message id is one message: PushDataManager.updatePushData replaces a stored copy through this */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof PushData && ((PushData) obj).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return "PushData [id=" + id + ", type=" + type + ", title=" + title + ", packageName=" + packageName
				+ ", imageId=" + imageId + ", bigImageId=" + bigImageId + ", version=" + version + ", link=" + link
				+ ", expireTime=" + expireTime + ", ownerPackage=" + ownerPackage + "]";
	}
}
