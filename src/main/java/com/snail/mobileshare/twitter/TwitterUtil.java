/*
 * A process-wide singleton drives Twitter sign-in through twitter4j and posts text tweets,
 * local-image tweets and downloaded-image tweets. initKey must run first: it stores the Activity
 * and builds the factory that every other path uses. Login runs authAndLogin, then
 * TwitterAuthenticateTask, which opens TwitterShareWebview. The host's resume call with the
 * callback URI then starts TwitterGetAccessTokenTask. That task saves the token, the secret and a
 * logged-in flag in the default SharedPreferences. The send runnables read those preferences on
 * worker threads and post their results to the main thread through handler.
 */
package com.snail.mobileshare.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hintdesk.core.util.StringUtil;
import com.snail.mobileshare.core.callback.DownLoadImageListener;
import com.snail.mobileshare.core.util.ImageUtil;

import java.io.File;
import java.net.URL;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterUtil {

	/**
	 * Created eagerly. The AsyncTasks reach shared state through getInstance(), which is this same
	 * object.
	 */
	static TwitterUtil instance = new TwitterUtil();
	private final String TAG = TwitterUtil.class.getSimpleName();
	private Twitter twitter;
	/**
	 * Fetched once by getRequestToken and then reused. Both login tasks therefore work with the
	 * same token for the life of the singleton.
	 */
	private RequestToken requestToken = null;
	private TwitterFactory twitterFactory = null;
	private LoginAuthTwitterCallback loginAuthTwitterCallback;
	/**
	 * The share dialog currently shown. The cancel and send handlers dismiss it and set it back to
	 * null.
	 */
	private Dialog ttDialog = null;
	private Activity activity;
	/**
	 * Bound to the main looper, so work posted from worker threads and download callbacks runs on
	 * the UI thread where dialogs and callbacks belong.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface LoginAuthTwitterCallback {
		void AuthOnPostExecuteFailed();

		void LoginOnPostExecute(String userName);
	}

	public void setLoginAuthTwitterCallback(
			LoginAuthTwitterCallback loginAuthTwitterCallback) {
		this.loginAuthTwitterCallback = loginAuthTwitterCallback;
	}

	private TwitterFactory getTwitterFactory() {
		return twitterFactory;
	}

	private void setTwitter(AccessToken accessToken) {
		twitter = twitterFactory.getInstance(accessToken);
	}

	private Twitter getTwitter() {
		return twitter;
	}

	/**
	 * Lazily requests a token that carries the callback URL. This is a network call, so it is only
	 * reached from doInBackground. On TwitterException it prints the trace and returns null, which
	 * the callers treat as a failed login.
	 */
	private RequestToken getRequestToken() {
		if (requestToken == null)
			try {
				requestToken = twitterFactory.getInstance().getOAuthRequestToken(
						ConstantValues.TWITTER_CALLBACK_URL);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		return requestToken;
	}

	public static TwitterUtil getInstance() {
		return instance;
	}

	public TwitterUtil() {
	}

	/**
	 * Must be called before any other method, because the factory, twitter and activity fields are
	 * all set here. It also prepares ImageUtil's progress dialog with progressTitle.
	 */
	public void initKey(Activity activity, String CONSUMER_KEY, String CONSUMER_SECRET, String progressTitle) {
		this.activity = activity;
		ImageUtil.initUtil(activity, progressTitle);
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(CONSUMER_KEY);
		configurationBuilder.setOAuthConsumerSecret(CONSUMER_SECRET);
		Configuration configuration = configurationBuilder.build();
		twitterFactory = new TwitterFactory(configuration);
		twitter = twitterFactory.getInstance();
	}

	public boolean isLogged() {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(activity);
		return preference.getBoolean(
				ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);

	}

	/**
	 * If the stored flag is false, it fetches a request token and opens the sign-in page.
	 * Otherwise it passes an empty verifier, which makes the access-token task rebuild the token
	 * from preferences.
	 */
	public void authAndLogin() {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean isLogin = preference.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
		if (!isLogin) {
			new TwitterAuthenticateTask().execute();
		} else {
			new TwitterGetAccessTokenTask().execute("");
		}
	}

	/**
	 * A null URI, or one exactly equal to the callback URL, is ignored. A URI that starts with the
	 * callback URL, such as the callback plus "?oauth_verifier=abc", passes "abc" to the token
	 * exchange. Any other URI runs the stored-token path.
	 */
	public void resume(Uri uri) {
		if (uri != null && !uri.equals(Uri.parse(ConstantValues.TWITTER_CALLBACK_URL))) {
			if (uri != null	&& uri.toString().startsWith(ConstantValues.TWITTER_CALLBACK_URL)) {
				String oauth_verifier = uri.getQueryParameter(ConstantValues.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
				new TwitterGetAccessTokenTask().execute(oauth_verifier);
			} else {
				new TwitterGetAccessTokenTask().execute("");
			}
			Log.d("TAG", "onNewIntent uri is " + uri);
		}
	}

	/**
	 * Empty or null content is only logged; the callback is not called in that case.
	 */
	public void sendTwitterText(String content, ShareTwitterCallback callback) {
		if (!isNull(content)) {
			new Thread(new SendTwitterTextRunnable(content, callback)).start();
		} else {
			Log.e(TAG, "content is null");
		}
	}

	private boolean isNull(String str) {
		return "".equals(str) || null == str;
	}

	/**
	 * Downloads the image with the progress dialog showing, then decodes it on the main thread and
	 * opens the confirm dialog with isLink true. The later send uploads by reopening imageUrl as a
	 * stream rather than using the downloaded file.
	 */
	public void shareWebImage(final String defaultContent,
			final String shopLink, final String imageUrl,
			final ShareTwitterCallback listener) {
		try {
			if (!imageUrl.isEmpty() && imageUrl != null) {
				ImageUtil.showDialog();
				ImageUtil.downLoadImage(imageUrl, new DownLoadImageListener() {
					@Override
					public void OnDownLoadImageSuccess(final String path) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								ImageUtil.dismissDialog();
								Bitmap bitmap = ImageUtil.getBitmap(path);
								if (bitmap != null) {
									showDialog(defaultContent, shopLink,
											imageUrl, bitmap, true, listener);
								} else {
									listener.twitterFailed("shareWebImage Bitmap is null");
								}
							}
						});

					}

					@Override
					public void OnDownLoadImageFailure(final String string) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								ImageUtil.dismissDialog();
								listener.twitterFailed("shareWebImage OnDownLoadImageFailure "
										+ string);
							}
						});
					}
				});
			} else {
				listener.twitterFailed("shareWebImage link is null");
			}

		} catch (Exception e) {
			e.printStackTrace();
			listener.twitterFailed(e.getMessage());
		}
	}

	/**
	 * Decodes the file synchronously on the calling thread. Failures here call twitterFailed
	 * directly on that thread, not through handler.
	 */
	public void shareLocImage(String defaultContent, String shopLink,
			String imagePath, ShareTwitterCallback listener) {
		try {
			if (!imagePath.isEmpty() && imagePath != null) {
				Bitmap bitmap = ImageUtil.getBitmap(imagePath);
				if (bitmap != null) {
					showDialog(defaultContent, shopLink, imagePath, bitmap, false, listener);
				} else {
					listener.twitterFailed("shareLocImage Bitmap is null");
				}

			} else {
				listener.twitterFailed("shareLocImage path is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.twitterFailed(e.getMessage());
		}
	}

	/**
	 * The dialog cannot be cancelled by back press or outside taps, so the user must choose one of
	 * its buttons. Cancel reports a failure to the listener. Send shows the progress dialog and
	 * starts the link or image runnable on a new thread; that runnable dismisses the progress
	 * dialog again.
	 */
	private void showDialog(String defaultContent, final String shopLink,
			final String linkOrPath, Bitmap bitmap, final boolean isLink,
			final ShareTwitterCallback listener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			LayoutInflater factory = LayoutInflater.from(activity);
			View view = factory.inflate(R.layout.twitter_send_dialog, null);
			final EditText content = (EditText) view
					.findViewById(R.id.twitter_dialog_content);
			if (defaultContent != null) {
				content.setText(defaultContent);
			}
			ImageView imageView = (ImageView) view
					.findViewById(R.id.twitter_dialog_image);
			TextView cancel = (TextView) view
					.findViewById(R.id.twitter_dialog_cancel);
			TextView send = (TextView) view
					.findViewById(R.id.twitter_dialog_send);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ttDialog.dismiss();
					ttDialog = null;
					listener.twitterFailed("flase");
				}
			});

			send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ttDialog.dismiss();
					ttDialog = null;
					ImageUtil.showDialog();
					String defContent = content.getText().toString().trim() + "\n" + shopLink;
					if (isLink) {
						new Thread(new SendTwitterLinkRunnable(defContent, linkOrPath, listener)).start();
					} else {
						new Thread(new SendTwitterImageRunnable(defContent, linkOrPath, listener)).start();
					}
				}
			});

			builder.setView(view);
			Log.d(TAG, " Thread name is " + Thread.currentThread().getName());
			if (ttDialog == null) {
				ttDialog = builder.create();
			}
			ttDialog.setCancelable(false);
			ttDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
			listener.twitterFailed(e.getMessage());
		}
	}

	/**
	 * The request token is fetched off the main thread. Its authentication URL goes in the "token"
	 * extra, which TwitterShareWebview loads. A null token reports AuthOnPostExecuteFailed, so
	 * loginAuthTwitterCallback must be set before authAndLogin.
	 */
	class TwitterAuthenticateTask extends
			AsyncTask<String, String, RequestToken> {
		@Override
		protected void onPostExecute(RequestToken requestToken) {
			if (requestToken != null) {
				Intent intent = new Intent(activity,
						TwitterShareWebview.class);
				intent.putExtra("token", requestToken.getAuthenticationURL());
				activity.startActivity(intent);
			} else {
				loginAuthTwitterCallback.AuthOnPostExecuteFailed();
			}
		}

		@Override
		protected RequestToken doInBackground(String... params) {
			return getInstance().getRequestToken();
		}
	}

	/**
	 * 用户登录过程中，授权后的获取userName
	 * */
	class TwitterGetAccessTokenTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String userName) {
			// A null name means either path in doInBackground failed.
			if (userName != null) {
				loginAuthTwitterCallback.LoginOnPostExecute(userName);
			} else {
				loginAuthTwitterCallback.AuthOnPostExecuteFailed();
			}
		}

		/**
		 * A non-blank verifier is exchanged for an access token. The token, secret and logged-in
		 * flag are then saved and the user's name is returned. A blank verifier rebuilds the token
		 * from preferences, installs it as the shared twitter instance and looks up the name. Any
		 * caught TwitterException falls through to return null.
		 */
		@Override
		protected String doInBackground(String... params) {
			Twitter twitter = getInstance().getTwitter();
			RequestToken requestToken = getInstance().getRequestToken();
			String verifier = "";
			if (!StringUtil.isNullOrWhitespace(params[0])) {
				// getting oAuth authorized token and secret
				try {

					verifier = params[0];
					AccessToken accessToken = twitter.getOAuthAccessToken(
							requestToken, verifier);

					SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor editor = preference.edit();
					editor.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN,
							accessToken.getToken());
					editor.putString(
									ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,
									accessToken.getTokenSecret());
					editor.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true);
					// commit writes synchronously, which is fine on this background thread and
					// ensures the send runnables can read the token afterwards.
					editor.commit();

					return twitter.showUser(accessToken.getUserId()).getName();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			} else {
				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(activity);
				String accessTokenString = preference.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = preference.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,
						"");
				AccessToken accessToken = new AccessToken(accessTokenString,
						accessTokenSecret);

				try {
					getInstance().setTwitter(accessToken);
					return getInstance().getTwitter().showUser(accessToken.getUserId()).getName();
				} catch (TwitterException e) {
					e.printStackTrace();
					// A 401 clears the logged-in flag, so the next authAndLogin starts the web
					// sign-in again instead of retrying the stored token.
					if (e.getStatusCode() == 401) {
						preference.edit().putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false).commit();
					}
				}

			}
			return null;
		}

	}

	/**
	 * When invoked from the send runnables or the download callbacks, these methods run on the
	 * main thread via handler.
	 */
	public interface ShareTwitterCallback {
		void twitterSuccess(Boolean isSuccess, twitter4j.Status status);

		void twitterFailed(String message);
	}

	/**
	 * Reads the stored token on each run and builds a fresh Twitter instance from the factory for
	 * this post, without using the shared twitter field. If the token or the secret is blank, it
	 * reports failure without any network call.
	 */
	class SendTwitterTextRunnable implements Runnable {

		private String content;
		private ShareTwitterCallback callback;

		public SendTwitterTextRunnable(String content,
				ShareTwitterCallback callback) {
			this.content = content;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(activity);
				String accessTokenString = preference.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = preference.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,
						"");
				if (!StringUtil.isNullOrWhitespace(accessTokenString)
						&& !StringUtil.isNullOrWhitespace(accessTokenSecret)) {

					AccessToken accessToken = new AccessToken(
							accessTokenString, accessTokenSecret);
					Log.d("TAG", " text  accessToken is " + accessToken.getUserId());
					final twitter4j.Status status = getInstance()
							.getTwitterFactory().getInstance(accessToken)
							.updateStatus(content);
					Log.d("TAG", " send Text twitter status is " + status);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 处理分享成功的情况
							callback.twitterSuccess(true, status);
						}
					});

				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 处理分享失败的情况
							callback.twitterFailed("accessToken is null or accessTokenSecret is null");
						}
					});
				}
			} catch (final TwitterException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 处理分享失败的情况
						callback.twitterFailed(e.getMessage());
					}
				});
			}
		}

	}

	/**
	 * Attaches the local file as media. A missing file reports "file not find". Each outcome
	 * dismisses the progress dialog that the dialog's send button showed.
	 */
	class SendTwitterImageRunnable implements Runnable {

		private String title;
		private ShareTwitterCallback callback;
		private String path;

		public SendTwitterImageRunnable(String title, String path,
				ShareTwitterCallback callback) {
			this.title = title;
			this.path = path;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {

				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(activity);
				String accessTokenString = preference.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = preference.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,
						"");

				// The file is created before the token check but is only tested for existence once
				// a token is present.
				File file = new File(path);

				if (!StringUtil.isNullOrWhitespace(accessTokenString)
						&& !StringUtil.isNullOrWhitespace(accessTokenSecret)) {
					AccessToken accessToken = new AccessToken(
							accessTokenString, accessTokenSecret);
					if (file.exists()) {
						StatusUpdate statusUpdate = new StatusUpdate(title);
						statusUpdate.setMedia(file);

						final twitter4j.Status status = getInstance()
								.getTwitterFactory().getInstance(accessToken)
								.updateStatus(statusUpdate);

						handler.post(new Runnable() {
							@Override
							public void run() {
								// 处理分享成功的情况
								callback.twitterSuccess(true, status);
								ImageUtil.dismissDialog();
							}
						});

					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// 处理分享失败的情况
								callback.twitterFailed("file not find");
								ImageUtil.dismissDialog();
							}
						});

					}
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 处理分享失败的情况
							callback.twitterFailed("accessToken is null or accessTokenSecret is null");
							ImageUtil.dismissDialog();
						}
					});

				}
			} catch (final TwitterException e1) {
				e1.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 处理分享失败的情况
						callback.twitterFailed(e1.getMessage());
						ImageUtil.dismissDialog();
					}
				});

			}
		}
	}

	/**
	 * Uploads whatever the link URL streams as the tweet media. It catches every Exception, so
	 * malformed URLs and I/O errors also reach twitterFailed and dismiss the progress dialog.
	 */
	class SendTwitterLinkRunnable implements Runnable {

		private String title;
		private ShareTwitterCallback callback;
		private String link;

		public SendTwitterLinkRunnable(String content, String link,
				ShareTwitterCallback callback) {
			this.title = content;
			this.link = link;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(activity);
				String accessTokenString = preference.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = preference.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,
						"");

				if (!StringUtil.isNullOrWhitespace(accessTokenString)
						&& !StringUtil.isNullOrWhitespace(accessTokenSecret)) {
					AccessToken accessToken = new AccessToken(
							accessTokenString, accessTokenSecret);
					StatusUpdate statusUpdate = new StatusUpdate(title);
					// The stream is given the media name "link" and is read while updateStatus
					// uploads it.
					statusUpdate.setMedia("link", new URL(link).openStream());

					final twitter4j.Status status = getInstance()
							.getTwitterFactory().getInstance(accessToken)
							.updateStatus(statusUpdate);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 处理分享成功的情况
							callback.twitterSuccess(true, status);
							ImageUtil.dismissDialog();
						}
					});

				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 处理分享失败的情况
							callback.twitterFailed("accessToken is null or accessTokenSecret is null");
							ImageUtil.dismissDialog();
						}
					});

				}
			} catch (final Exception e2) {
				e2.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 处理分享失败的情况
						callback.twitterFailed(e2.getMessage());
						ImageUtil.dismissDialog();
					}
				});

			}
		}

	}

}
