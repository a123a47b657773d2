package com.brisato.lib.pushview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.controller.IControllerInternalService;
import com.brisato.lib.utils.BrisatoRecomdService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 推送消息接收后显示具体信息的界面
 *
 */

final public class ShowInfoView implements ActivityHook {

	private Activity activity = null;

	private ImageView imageView = null;

	private ImageView closeButton = null;

	private Bitmap pushBitmap;

	private boolean keyEnabled = false;

	private int pushId = -1; // messageid

	private int source = 0; // 默认

	private Handler mHandler = new Handler();

	private ControllerService controllerService;

	private BrisatoRecomdService recomdService;

	public ShowInfoView(Activity act) {
		this.activity = act;
	}

	private static Bitmap decodeFile(String strFilePath) {
		Bitmap b = null;
		InputStream in = null;
		try {
			File file = new File(strFilePath);
			if (!file.exists())
				return b;
			in = new FileInputStream(file);
			b = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	private static Bitmap decodeBase64(String path) {

		Bitmap b = null;
		try {
			byte[] bp = Base64.decode(path, Base64.DEFAULT);
			b = BitmapFactory.decodeByteArray(bp, 0, bp.length);
		} catch (Exception e) {
		}
		return b;
	}

	public void sendResult(boolean isPositive) {

		if (keyEnabled && !activity.isFinishing()) {
			GlobalLog.e("handle mesg res: " + isPositive);

			if (source == 0) {
				if (controllerService != null) {
					((IControllerInternalService) controllerService)
							.handlePushViewRes(isPositive ? 1 : 0, pushId);
				}
			} else {
				if (recomdService != null) {
					recomdService.handlePushData(pushId, isPositive);
				}
			}
			
			if(activity != null){
				activity.finish();
			}
		}
	}

	@Override
	public void setControllerService(ControllerService service) {
		this.controllerService = service;
	}

	@Override
	public void setRecomdService(BrisatoRecomdService service) {
		this.recomdService = service;
	}

	@Override
	public boolean onKeyEvent(KeyEvent event) {
		if (keyEnabled) {
			if (event.getKeyCode() < KeyEvent.KEYCODE_DPAD_UP
					|| event.getKeyCode() > KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					sendResult(false);
				} else {
					sendResult(true);
				}
			}
			return false;
		}

		return true;
	}

	@Override
	public void show() {
		Intent intent = activity.getIntent();
		pushId = intent.getIntExtra("push_id", -1);
		String path = intent.getStringExtra("push_path");
		source = intent.getIntExtra("source", 0);

		if (pushId < 0 || path == null) {
			Log.e("ShowInfoView", "message id or img is null");
			activity.finish();
			return;
		}

		DisplayMetrics dm = new DisplayMetrics();
		dm = activity.getResources().getDisplayMetrics();

		RelativeLayout layout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rlp_root = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(rlp_root);
		layout.setBackgroundColor(Color.parseColor("#AF000000"));

		imageView = new ImageView(activity);
		RelativeLayout.LayoutParams rlp_badge = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlp_badge.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageView.setLayoutParams(rlp_badge);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		int paddingSize = (int) (45 * dm.density);
		imageView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		pushBitmap = decodeFile(path);
		if (pushBitmap == null) {
			Log.e("ShowInfoView", "msg bitmap is null finish now");
			activity.finish();
			return;
		}

		imageView.setImageBitmap(pushBitmap);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendResult(true);
			}
		});

		layout.addView(imageView);
		closeButton = new ImageView(activity);
		RelativeLayout.LayoutParams rlb = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		int padding = (int) (3 * dm.density);
		closeButton.setPadding(padding, padding, padding, padding);
		rlb.topMargin = (int) (50 * dm.density);
		rlb.rightMargin = (int) (50 * dm.density);

		String closeBmp = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAABHNCSVQICAgIfAhkiAAAEL9JREFUeJzdnW1wXFd5x//PuXfftCutJMsEJ6EY5wWmdgrNjJtKqQiukxBM1SEez1qyjE0Gk9AQWkybKUz5UKYBUuiUNANhks7EtY0kZ8cmKSqe1sQWrZE0KS2MU8cOM0nqAHZcy5Z3tSvt3tW95+mHvaus1lrdc+/uXUn5zeRDtPe8+Hnu/Z+355xDWIYkk8mIYRg3BAKBdcy8Xkp5K4D3EtGNANoANAMIAQjaSQoADAAZAJPMfB7AmwBe1TTt7Ozs7BuhUOh8IpHILcE/Z1FoqSsAAAcOHIhqmrYewG0A3kNEGwF8AMBqAFEAwmPWFoAZABNEdEZK+d8Afi2EODU7O3t2165d0/Wofy0smQNGRkb0CxcubCCi+wDcC+BDAFobUCcGcBXAKQDHABxds2bNmU2bNpk+l7sgDXdAMpmMW5Z1l5RyGxHdA+Ddja5DBW8x84tCiMOWZf1k586dU40svCEOYGZ67rnn1kkptwLYAuAOAJFGlO2CHIBRAMeEED/Yvn37G0TEfhfquwOSyWS7aZqfAvBZADc3oswaYQCvEdF3pJQH+/v7r/pZmG/GOHr0aGhycvIeIcQXAfwBgIBfZfnELICfSin/vr29/cdbtmwx/Cik7g6w5eZ3pJR7AWxFscu4kskQ0REiemL79u0v11uW6uqA4eHhpkwm80kAXwKwtp55l8O8sA2IfFW3cwAeb25uPtjT0zNTr0zrVuOBgYE2IvoqgAdRHCTVBDPPGZSIIISApmkQQsz9V/4sM0NKCSklLMuClHLOUeV51UgewHeZ+Wv1ahtqrhUz09DQ0IcBfBnAZgB6rXkGAgEEg0EEg0FomgZd1+cZH7j2bS8Zu9wJpmnCsiwUCgUYhgHTrEtX3wRwHMA3+vr6/qNWSarZAUNDQ9uY+QkAN9SSj67rCIfDiEQiCIVC0PWiH4moquQ4UZ7WNE0YhoFcLod8Pl8PZ5wnoof7+vp+WEsmnh3AzHTo0KFPMPOTAG70VDgRAoEAotEompqaEAgEajK4SnnMjNnZWczMzGB6ehqFQqGWLN8kor29vb0veP0SPDlg37594XA4/CfM/CUA73JdKBEikQii0SjC4TA0TfNSjZqxLAv5fB7T09PI5XJeHX+JiB7P5/Pfe+CBB/JuE7ue5GJmso3/dXgwfigUwurVq7F69WrEYrElMz4AaJqGWCw2V59QyFPf4V3M/PVgMPiAl8Suv4ChoaH7mfl7AK5zk04IgVgshng8vqRGXwzTNDE1NYVsNgsppdvkF+024Xk3iVw5wG5wvw2Xmh+JRBCPxxEOh90kWzLy+TzS6TRyOdfLB78hor19fX2HVRMoO2BoaOgjzHwQLoxPRIjFYmhtbYWu6741rvWGiGCaJlKpFLLZrNt6/0ZK2btz585RlYeV2oBkMtnOzH8JF8YXQqCtrQ3t7e3QNG3FGB8ojik0TUN7ezva2trmDfoUuFHTtEcHBgbaVB52zHl4eLjJNM2/BnCPag00TcOqVavQ0tLi9/SArxARWlpasGrVKlftFjP/ERF9dXh4uMnpWUcHTE1N7UZxekGpBrquo6OjA9FoVOXxFUE0GkVHR8fc4FABDcCDtu0WZdHX89ChQ7dLKY9AcWJN0zR0dHQgElluay31IZfL4fLly7AsSzXJOSHEJ3p7e09Ve6DqF3D06NGQlPLPoGh8IQTa29vfscYHir05l23CWmZ+OJlMBqs9UDWndDr9UQD3q5RCRGhtbX1HyU41Sr061baNmfssy7qv2u8LOmD//v2rmHkvFBdTYrEYmptX+rqLOs3NzYjFYsqPM/Pe/fv3r1roxwUdYA+ru1Vyj0Qirt6ICiwAh1Gc3m00x+2ylQW9ROmLdzGw7K42VXGNAwYGBm5hZqVejxAC8XjcTe+gkucMw/gMEe0BcNJrJh44QUR7LMt6EICrqYMSmqYhHo+rtgcaMz84MDBwS+UP16QmovsBXPPgQjQ3NyMcDnsdZB3XNO0rmzZtSnV2dp4D8BcATnvJyCWniejRzs7Oc93d3VftGV1PX2AkEnEjRbcIITZX/nGeA/bt29cK4GMquYVCIbS0tKgWXo4FYJCI9txxxx3/W/pjV1fXfwLYBeCEl0wVOQFgV2dn589Lf7jzzjtft7/AQXiQo3g8rjyLysxbbRvPMc8BoVDoIwB+3ykjIvI8q8nMhwB83n7r59HV1fULTdP8kqMTmqbt6erq+kXlD3ZdPg8PclSSIsU2sNu28RxzDhgZGdEBbAPg2LJEIhGv/f3jQoivdHV1TVZ7wP4q6i1Hp4no0fIvrpKurq5Jr3IUiURUG+QwgG22rQGUOeDixYu3obiovihEhGg06naCak52FnrzK6mzHF0jO9XwKkclmyiy2bY1gDIHMPMWKATKBgIBLw3v84ZhfE7F+CXqJEdVZacanZ2d5yzLeoSI/s1NQZFIBMFg1QFvOe+2bQ3AdkAymYwBuFsldTQa9aL97eFwuNX5sfnUKEeOslMNXdfjzBx3k0bTNDdfwd22zYsOKBQKGwB8UKFiaGpynGFdiD9k5gOjo6Mb3Sb0KEfKslPJ6OjoRmY+AOBOt2mbmppUx0QftG1edAARrUdx68+ihMNhBAKeY2y7iejZ8fHx290mdClHrmWnxNjY2O8R0bNQnAWopCTPCrTZNi86QAjxXqcUpVCSGhdYNjDzN1966aX3uU2oKEeeZceu098B2OA2bQk3NirZXAwPDzcxs6M06LqOUChUj6XFzZZl7fdBjmqSHcuy9sPjm1+CmedF9Tk8u3F4eLhJpFKp6wHc6pRxMBisZc6nknrL0ZLJTiW6riMYDKq8qLemUqnrhRDiJhR3I1aFiFS7WG6ohxydAXBmKWVnIRR7iauFEDcJuzFw7D9pmubHAntNcmRZ1g7LsnYspewshK7rKraKEtF6QUTvh8PiPBH5GdfjWY66u7tPdXd3V11vrUa9ZaeSYDCo4gBBRO8XUsq1jk/amyN8xLMcucUv2SmntJfBCSnlWkFEjnH9qhnWiGc5UsVP2SlH0zSlF5aIbhAA2p0erNwS5COe5cgJv2WnnNKWKgXaBRwaYGZulPFL1F2OGiE7lQghVNrMqIDCjnUhRKNDDOsmR42SnXJcfAERgTpsqvOJbiLad/LkScdJwmqMjY39LhHtQwON7xK9odqyRCzr6GCB4rbL5cgJAJ/00s8vYU9N7IS/C/21YAoUTwlZlPJNzw3C89xOJT4v9C9IadO4AjkBYNFTo4jIy36pWvA8pVwNnxb6F0VKqdJxmRYArqhk1iAneJ5SdqJBcUcAXNnrimDmC05Plc5e8Jm6yU41GiVHpaMSnGDmC0IIca5eGdZA3WWnGo2QI9UXVghxTjDzWTjEwDAzTNP0azDmWXbGx8dv97io46scFQoFlU6LxcxnSw5wPP/Gsiw/ekI1rWQx80FmPtCAhX5XmKapYqsZZj4rpJSvA5hY7ElmrvVQi4WoxwL6bwNY7/NCv2sU5XpCSvm6aG1tvcDMv1zsSSKq53k7QP0X0P1a6HeNaZooFAqOcs3Mv2xtbb0genp6ZojoZ04ZW5YFwzDq0Q74tYDeqLijqrh5UYnoZ04ZW5YFwzDq0Q74tYDeqLijqrh5UYnoZ04ZW5YFwzDq0Q74tYDeqLijqrh5UYnoZ04ZW5YFwzDq0Q74tYDeqLijqrh5UYnoZ04ZW5YFwzDq0Q74tYDeqLijqrh5UYnoZ04ZW5YFwzDq0Q74tYDeqLijqrh5UYnoZ04ZW5YFwzDq0Q74tYDeqLijqrh5UYnoZ";
		Bitmap bmp = decodeBase64(closeBmp);
		closeButton.setImageBitmap(bmp);
		closeButton.setLayoutParams(rlb);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendResult(false);
			}
		});

		layout.addView(closeButton);
		activity.setContentView(layout);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				keyEnabled = true;
			}
		}, 2000);
	}

	@Override
	public boolean isInterceptingBack() {
		return false;
	}

	@Override
	public void release() {
		if (pushBitmap != null) {
			if (imageView != null) {
				imageView.setImageBitmap(null);
			}

			pushBitmap.recycle();
			pushBitmap = null;
		}
	}

	@Override
	public boolean onControllerKeyEvent(ControllerKeyEvent event) {
		if (keyEnabled) {
			if (event.getKeyCode() < KeyEvent.KEYCODE_DPAD_UP
					|| event.getKeyCode() > KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT) {
					sendResult(false);
				} else {
					sendResult(true);
				}
			}
			return false;
		}

		return true;
	}

}
