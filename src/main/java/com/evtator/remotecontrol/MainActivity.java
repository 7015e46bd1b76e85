/*
 * Turns the screen into a remote control: most buttons, on-screen keyboard keys and swipe gestures
 * become KEYS constants, and each constant's ordinal is passed to a chat service as the key code.
 * onCreate puts string resources into the keyboard arrays and builds the views. In Bluetooth mode
 * it then takes the connected address, or else the saved one, refreshes the bonded-device list and
 * reconnects only to a bonded address. A Handler takes connection messages from the service and
 * redraws the connect button; mMessageEnable silences it while the settings screen is open. The
 * keyboard switches between a numeric grid and a two-state alpha layout according to
 * iKeyBoardShowStatus, and the recent-device list, capped at three entries, is written back
 * through the device selector in onStop.
 */
package com.evtator.remotecontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.evtator.remotecontrol.netUtils.NetChatServer;
import com.evtator.remotecontrol.view.simpletooltip.ToolTipViewIface;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Implementing the full-window scroll listener makes this activity the target of the Gesture touch
 * handler attached in get_btn_views, which reports slide percentages and the end of each gesture.
 */
public class MainActivity extends Activity implements
		Gesture.onFullWinScrollListener {
	/**
	 * The two transport flags are always opposite, so onCreate runs exactly one of initBluetooth
	 * or initNetDevice; changing this constant switches the whole activity to the other transport.
	 */
	public static final boolean isBTRemoteController = true;
	public static final boolean isWifiRemoteController = !isBTRemoteController;
	// gesture sensor part
	private final String blue_test_mac = "22:22:A7:F5:CA:63";
	/**
	 * Hold the latest slide percentages scaled by 100 and truncated; onEndGesture turns them into
	 * arrow keys and then zeroes both.
	 */
	private int mSlidefloatX = 0;
	private int mSlidefloatY = 0;

	// blue part
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Persists the saved device address, the recent-address list and the paired-device list, and
	 * tracks the pair index that is reset after each successful connection.
	 */
	private SelectBluetoothDevice mDeviceSelector;
	private BluetoothApplication mApplication;
	/**
	 * Static, so it is shared by every instance and readable through deviceInRecentList; null
	 * until onCreate loads it, oldest address at index 0, and addToRecentList keeps it at
	 * RECENT_LIST_SIZE or fewer.
	 */
	static public ArrayList<String> mRecentConnectList = null;
	public static final int RECENT_LIST_SIZE = 3;

	public String mWifiSSIDSave;
	public String mWifiSSID;
	private NetworkConnectChangedReceiver mNetworkReceiver = null;
	/**
	 * Layout states held in iKeyBoardShowStatus: numeric grid, unshifted alpha, and shifted alpha
	 * (capital letters plus the second symbol row).
	 */
	public static int STATUS_NUM_SHOW = 1;
	public static int STATUS_ALPHA_SHOW = 2;
	public static int STATUS_ALPHA_SHOW_SHIFT = 3;
	/**
	 * Reset to the numeric state whenever the keyboard is hidden, so the keyboard always reopens
	 * on the number grid.
	 */
	private int iKeyBoardShowStatus = STATUS_NUM_SHOW;
	private boolean mkey_board_show = false;

	/**
	 * Stays null when no Bluetooth adapter exists; mySendByte then drops every key, and onResume
	 * returns before it touches the service.
	 */
	private ChatServiceIface mChatService = null;
	/**
	 * Empty when the arrays below are initialised, and each array copies the current string value
	 * rather than a reference to the field, so onCreate writes the resource text into those array
	 * slots explicitly.
	 */
	private String strSwitch = "";
	private String strSpace = "";
	/**
	 * Twelve entries for the numeric grid; position 9 is the switch-to-letters key and position 11
	 * is Delete, and the adapter and the grid click listener both depend on those positions.
	 */
	private String[] keyboard_num_array = { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", strSwitch, "0", "Delete" };
	/**
	 * Letter rows for the alpha layout; the shifted state reuses them through toUpperCase instead
	 * of keeping separate capital arrays.
	 */
	private String[] keyboard_alpha_array0 = { "q", "w", "e", "r", "t", "y",
			"u", "i", "o", "p" };
	private String[] keyboard_alpha_array1 = { "a", "s", "d", "f", "g", "h",
			"j", "k", "l" };
	/**
	 * Row starts with the Shift key and ends with Delete; init_alpha_tree colours the last child
	 * red and restores its unshifted label.
	 */
	private String[] keyboard_alpha_array2 = { "Shift", "z", "x", "c", "v",
			"b", "n", "m", "Delete" };
	private String[] keyboard_alpha_array3 = { strSwitch, strSpace };
	/**
	 * Symbol row for the unshifted state; array5 is the shifted row, and both follow the same
	 * position order as the sub0 branches in malpha_tree_listener.
	 */
	private String[] keyboard_alpha_array4 = { ",", ".", "/", "\\", ":", ";",
			"\"", "_", "-", "?" };
	private String[] keyboard_alpha_array5 = { "+", "=", "*", "%", "$", "#",
			"@", "!", "'", "&" };

	private int[] imageids = { R.drawable.btn_white, R.drawable.btn_green,
			R.drawable.btn_red };

	/**
	 * TAG and Tag hold the same value and are both used as log tags.
	 */
	private String TAG = "REMOTE_CONTROLLER";
	private String Tag = "REMOTE_CONTROLLER";
	private Button power_btn;
	private Button mute_btn;
	private Button home_btn;
	private Button menu_btn;
	private Button ret_btn;
	private Button up_btn;
	private Button down_btn;
	private Button left_btn;
	private Button right_btn;
	private Button ok_btn;
	private Button volminux_btn;
	private Button volplus_btn;
	private Button key_btn;
	private Button bt_setting_btn;
	/**
	 * Created and registered only when the activity is not in library mode, so it stays null in
	 * library mode.
	 */
	private HomeKeyEventBroadCastReceiver homeKeyEventReceiver;
	private View keys_layout;
	private GridView gridView;
	private View keyb_alpha_root;
	private View touch_pad;
	private View all_frame;
	/**
	 * Read from the "isLib" intent extra; when true, the home-key receiver is not registered and
	 * onDestroy leaves the chat service running.
	 */
	private boolean mIsLib = false;
	private ToolTipViewIface mToolTip = null;
	private boolean mTryConnectPair = false;
	private boolean mInfoShown = false;

	/**
	 * Shared by every alpha-layout button; it maps the view id to a KEYS constant, choosing the
	 * lower-case or first symbol in STATUS_ALPHA_SHOW and the capital or second symbol in
	 * STATUS_ALPHA_SHOW_SHIFT. In the numeric state the key branches send nothing.
	 */
	private View.OnClickListener malpha_tree_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			// The sub0 row is the symbol row: each position sends the array4 symbol when unshifted
			// and the array5 symbol when shifted.
			if (id == R.id.keyb_alpha_sub0_1) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_COMMA);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_PLUS);
				}
			} else if (id == R.id.keyb_alpha_sub0_2) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_PERIOD);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_EQUAL);
				}
			} else if (id == R.id.keyb_alpha_sub0_3) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_SLASH);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ASTERISK);
				}
			} else if (id == R.id.keyb_alpha_sub0_4) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_BACKSLASH);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_PERCENT);
				}
			} else if (id == R.id.keyb_alpha_sub0_5) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_COLON);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_DOLLAR);
				}
			} else if (id == R.id.keyb_alpha_sub0_6) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_SEMICOLON);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_POUND);
				}
			} else if (id == R.id.keyb_alpha_sub0_7) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_DOUBLEQUOTATION);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_AT);
				}
			} else if (id == R.id.keyb_alpha_sub0_8) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_UNDERSCORE);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_EXCLAMATION);
				}
			} else if (id == R.id.keyb_alpha_sub0_9) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_HYPHEN);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_SINGLEQUOTATION);
				}
			} else if (id == R.id.keyb_alpha_sub0_10) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_QUESTION);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_AND);
				}

			} else if (id == R.id.keyb_alpha_sub1_1) {
				// Rows sub1 to sub3 carry letters; the shift state picks the capital constant,
				// which has a different ordinal and so a different key code.
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_q);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_Q);

				}
			} else if (id == R.id.keyb_alpha_sub1_2) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_w);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_W);
				}
			} else if (id == R.id.keyb_alpha_sub1_3) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_e);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_E);
				}
			} else if (id == R.id.keyb_alpha_sub1_4) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_r);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_R);
				}
			} else if (id == R.id.keyb_alpha_sub1_5) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_t);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_T);
				}
			} else if (id == R.id.keyb_alpha_sub1_6) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_y);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_Y);
				}
			} else if (id == R.id.keyb_alpha_sub1_7) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_u);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_U);
				}
			} else if (id == R.id.keyb_alpha_sub1_8) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_i);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_I);
				}
			} else if (id == R.id.keyb_alpha_sub1_9) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_o);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_O);
				}
			} else if (id == R.id.keyb_alpha_sub1_10) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_p);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_P);
				}
			} else if (id == R.id.keyb_alpha_sub2_1) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_a);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_A);
				}
			} else if (id == R.id.keyb_alpha_sub2_2) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_s);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_S);
				}
			} else if (id == R.id.keyb_alpha_sub2_3) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_d);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_D);
				}
			} else if (id == R.id.keyb_alpha_sub2_4) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_f);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_F);
				}
			} else if (id == R.id.keyb_alpha_sub2_5) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_g);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_G);
				}
			} else if (id == R.id.keyb_alpha_sub2_6) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_h);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_H);
				}
			} else if (id == R.id.keyb_alpha_sub2_7) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_j);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_J);
				}
			} else if (id == R.id.keyb_alpha_sub2_8) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_k);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_K);
				}
			} else if (id == R.id.keyb_alpha_sub2_9) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_l);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_L);
				}

			} else if (id == R.id.keyb_alpha_sub3_0) {
				// sub3_0 is the Shift key: it flips between the two alpha states, and
				// init_alpha_tree then relabels every key to match.
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					iKeyBoardShowStatus = STATUS_ALPHA_SHOW_SHIFT;
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					iKeyBoardShowStatus = STATUS_ALPHA_SHOW;
				}
				init_alpha_tree();
			} else if (id == R.id.keyb_alpha_sub3_1) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_z);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_Z);
				}
			} else if (id == R.id.keyb_alpha_sub3_2) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_x);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_X);
				}
			} else if (id == R.id.keyb_alpha_sub3_3) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_c);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_C);
				}
			} else if (id == R.id.keyb_alpha_sub3_4) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_v);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_V);
				}
			} else if (id == R.id.keyb_alpha_sub3_5) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_b);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_B);
				}
			} else if (id == R.id.keyb_alpha_sub3_6) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_n);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_N);
				}
			} else if (id == R.id.keyb_alpha_sub3_7) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_ALPHA_m);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_ALPHA_M);
				}
			} else if (id == R.id.keyb_alpha_sub3_8) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					// Delete and, further down, Space send the same key in both alpha states.
					sendEventKey(KEYS.KEY_DEL);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_DEL);
				}
			} else if (id == R.id.keyb_alpha_sub4_0) {
				// sub4_0 is the switch key back to numbers; key_board_show(true) in the numeric
				// state hides the alpha root and shows the grid.
				if ((iKeyBoardShowStatus == STATUS_ALPHA_SHOW)
						|| (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT)) {
					iKeyBoardShowStatus = STATUS_NUM_SHOW;
					key_board_show(true);
				}
			} else if (id == R.id.keyb_alpha_sub4_1) {
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					sendEventKey(KEYS.KEY_SPACE);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					sendEventKey(KEYS.KEY_SPACE);
				}
			}

		}

	};

	/**
	 * Relabels all five alpha rows for the current state and attaches malpha_tree_listener to each
	 * child it visits. Called from onCreate while the state is still numeric, where rows 0 to 3
	 * keep their layout text and only get listeners, while row 4 is labelled in every state.
	 */
	private void init_alpha_tree() {
		keyb_alpha_root = findViewById(R.id.keyb_alpha_root);

		Button btn;
		ViewGroup tree;
		int i;
		int m;
		tree = (ViewGroup) findViewById(R.id.keyb_alpha_sub0_tree);
		// Bounded by both the child count and the array length, so children past the array size
		// get neither a label nor a listener.
		for (i = 0; i < tree.getChildCount()
				&& i < keyboard_alpha_array4.length; i++) {
			btn = (Button) tree.getChildAt(i);
			if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
				btn.setText(keyboard_alpha_array4[i]);
			} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
				btn.setText(keyboard_alpha_array5[i]);
			}
			btn.setOnClickListener(malpha_tree_listener);
		}

		tree = (ViewGroup) findViewById(R.id.keyb_alpha_sub1_tree);
		for (i = 0; i < tree.getChildCount()
				&& i < keyboard_alpha_array0.length; i++) {
			btn = (Button) tree.getChildAt(i);
			if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
				btn.setText(keyboard_alpha_array0[i]);
			} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
				btn.setText(keyboard_alpha_array0[i].toUpperCase());
			}
			btn.setOnClickListener(malpha_tree_listener);
		}

		tree = (ViewGroup) findViewById(R.id.keyb_alpha_sub2_tree);
		// Non-Button children may sit in this row; m indexes the array and is stepped back for
		// them so labels stay aligned, while i walks the children. With children [spacer, Button,
		// ...], i=0 leaves m at 0 after the loop step, and i=1 labels the Button with "a". The
		// spacer still gets the listener.
		for (m = 0, i = 0; i < tree.getChildCount()
				&& m < keyboard_alpha_array1.length; i++, m++) {

			View temp = tree.getChildAt(i);
			if (temp instanceof Button) {
				btn = (Button) temp;
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					btn.setText(keyboard_alpha_array1[m]);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					btn.setText(keyboard_alpha_array1[m].toUpperCase());
				}
			} else {
				m--;
			}
			temp.setOnClickListener(malpha_tree_listener);
		}

		tree = (ViewGroup) findViewById(R.id.keyb_alpha_sub3_tree);

		// This bound tests i against the nine-entry array, so any non-Button child here uses up
		// one of the nine slots.
		for (m = 0, i = 0; i < tree.getChildCount()
				&& i < keyboard_alpha_array2.length; i++, m++) {
			View temp = tree.getChildAt(i);
			if (temp instanceof Button) {
				btn = (Button) temp;
				if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
					btn.setText(keyboard_alpha_array2[m]);
				} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
					btn.setText(keyboard_alpha_array2[m].toUpperCase());
				}
				// The last child is Delete: it is painted red and relabelled from the plain array,
				// so in the shifted state "DELETE" from the previous line becomes "Delete" again.
				if (i == tree.getChildCount() - 1) {
					btn.setBackgroundResource(R.drawable.btn_red);
					btn.setText(keyboard_alpha_array2[m]);
				}
			} else {
				m--;
			}
			temp.setOnClickListener(malpha_tree_listener);
		}

		tree = (ViewGroup) findViewById(R.id.keyb_alpha_sub4_tree);
		for (m = 0, i = 0; i < tree.getChildCount()
				&& i < keyboard_alpha_array3.length; i++, m++) {
			View temp = tree.getChildAt(i);
			if (temp instanceof Button) {
				btn = (Button) temp;
				// Labelled the same in every state; the first child is the switch key and is
				// coloured green like the grid's switch key.
				btn.setText(keyboard_alpha_array3[m]);
				if (i == 0) {
					btn.setBackgroundResource(R.drawable.btn_green);
				}
			} else {
				m--;
			}
			temp.setOnClickListener(malpha_tree_listener);
		}

	}

	/**
	 * Maps a grid button's label to a numeric KEYS constant, so the label text decides what is
	 * sent; "Delete" matches grid position 11, and the switch label never arrives here because
	 * position 9 is handled before this call.
	 */
	private void num_keys_press(String string) {
		if ("0".equals(string)) {
			sendEventKey(KEYS.KEY_NUM0);
		} else if ("1".equals(string)) {
			sendEventKey(KEYS.KEY_NUM1);
		} else if ("2".equals(string)) {
			sendEventKey(KEYS.KEY_NUM2);
		} else if ("3".equals(string)) {
			sendEventKey(KEYS.KEY_NUM3);
		} else if ("4".equals(string)) {
			sendEventKey(KEYS.KEY_NUM4);
		} else if ("5".equals(string)) {
			sendEventKey(KEYS.KEY_NUM5);
		} else if ("6".equals(string)) {
			sendEventKey(KEYS.KEY_NUM6);
		} else if ("7".equals(string)) {
			sendEventKey(KEYS.KEY_NUM7);
		} else if ("8".equals(string)) {
			sendEventKey(KEYS.KEY_NUM8);
		} else if ("9".equals(string)) {
			sendEventKey(KEYS.KEY_NUM9);
		} else if ("del".equals(string) || "Delete".equals(string)) {
			sendEventKey(KEYS.KEY_DEL);
		} else {
			Log.v(Tag, "unkown keys");
		}
	}

	
	/**
	 * The key code is the enum ordinal, not a fixed table: KEY_POWER is 0, KEY_MUTE is 1 and
	 * KEY_NUM0 is 15, so any change to the order of KEYS changes the codes sent.
	 */
	private void sendEventKey(KEYS keypad) {
		int ikeyValue = keypad.ordinal();
		Log.v(Tag, "sendEventKey " + keypad + "keycode " + ikeyValue);
		mySendByte(ikeyValue);
	}

	/**
	 * Binds the numeric adapter and routes taps through the grid's item-click listener; the fully
	 * transparent ColorDrawable hides the grid's default selection highlight.
	 */
	private void init_num_grid() {
		gridView = (GridView) findViewById(R.id.gridview_num);
		if (gridView != null) {
			gridView.setAdapter(new ButtonAdapter(this));
			ColorDrawable cd = new ColorDrawable(0x0000000);
			gridView.setSelector(cd);

			// 注册监听机制
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Position 9 holds the switch label, so it changes the layout to unshifted
					// letters instead of sending a key.
					if (position == 9) {
						Log.v(Tag, "switch alpha ");
						iKeyBoardShowStatus = STATUS_ALPHA_SHOW;
						key_board_show(true);
					} else {
						// Other positions send whatever the tapped button's text maps to in
						// num_keys_press.
						Button button = (Button) view;
						num_keys_press(button.getText().toString());
					}

				}
			});
		};

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		
	}

	// inner class
	// define your custom adpter
	private class ButtonAdapter extends BaseAdapter {
		private Context mContext;

		// Gets the context so it can be used later
		public ButtonAdapter(Context c) {
			mContext = c;
		}

		// Total number of things contained within the adapter
		public int getCount() {
			return keyboard_num_array.length;
		}

		// Require for structure, not really used in my code.
		public Object getItem(int position) {
			return keyboard_num_array[position];
		}

		// Require for structure, not really used in my code. Can
		// be used to get the id of an item in the adapter for
		// manual control.
		public long getItemId(int position) {
			// Every item reports id 0; the grid listener works from position only.
			return 0;
		}

		// Use this method to set up your button.
		public View getView(int position, View convertView, ViewGroup parent) {
			Button btn;
			// Inflates a new button only when the grid offers no recycled view.
			if (convertView == null) {
				btn = (Button) MainActivity.this.getLayoutInflater().inflate(
						R.layout.btn_layout, null);

			} else {
				btn = (Button) convertView;
			}

			btn.setGravity(Gravity.CENTER);
			// White is set first because a recycled button may still carry the green or red
			// background from position 9 or 11.
			btn.setBackgroundResource(R.drawable.btn_white);
			if (position == 9) {
				btn.setBackgroundResource(R.drawable.btn_green);
			} else if (position == 11) {
				btn.setBackgroundResource(R.drawable.btn_red);
			}
			btn.setText(keyboard_num_array[position]);

			btn.setClickable(false);
			btn.setFocusable(false);
			return btn;
		}
	}

	/**
	 * Runs on return from the settings screen, the only activity started for a result here; it
	 * ignores the request and result codes, re-enables handler messages, re-binds the service to
	 * myHandler and refreshes the connect state.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mMessageEnable = true;
		if (mChatService != null) {
			mChatService.init(getApplicationContext(), myHandler);
			updateBluetoothBtn();
		}
	}

	/**
	 * Linear search that skips null entries; it returns false for a null or empty list.
	 */
	public static boolean deviceInRecentList(String address) {
		if (mRecentConnectList == null || mRecentConnectList.isEmpty()) {
			return false;
		}
		for (String str : mRecentConnectList) {
			if (str != null && str.equals(address)) {

				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the list when needed, ignores addresses that fail the Bluetooth address format check
	 * or are already present, and when full drops the oldest entry: [A, B, C] plus D becomes [B,
	 * C, D]. Each accepted address is persisted through the selector right away.
	 */
	private void addToRecentList(String address) {
		if (mRecentConnectList == null) {
			mRecentConnectList = new ArrayList<String>();
		}
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			return;
		}
		if (deviceInRecentList(address)) {
			return;
		}
		if (mRecentConnectList != null
				&& mRecentConnectList.size() >= RECENT_LIST_SIZE) {
			mRecentConnectList.remove(0);
			mRecentConnectList.add(address);
		} else {
			mRecentConnectList.add(address);
		}
		mDeviceSelector.setRecentBlueMac(mRecentConnectList);
	}

	/**
	 * When the service reports a connected address, records it as the last connected device,
	 * resets the pair index, saves it through the selector and adds it to the recent list; the
	 * button is redrawn in both cases. mChatService is dereferenced directly, so callers must have
	 * a service.
	 */
	private void updateBluetoothBtn() {
		String deviceName = mChatService.getConnectedAddress();
		if (deviceName != null) {
			Log.v(TAG, "updateBluetoothBtn connected " + deviceName);
			mApplication.getTouchObject().mLstConnctedDevice = deviceName;
			mTryConnectPair = false;
			mDeviceSelector.resetPairIndex();

			mDeviceSelector.setBlueMac(mApplication.getTouchObject().mLstConnctedDevice);
			addToRecentList(deviceName);
		} else {
			Log.v(TAG, "updateBluetoothBtn not connected ");
		}
		set_btconnect_button();
	}

	/**
	 * Saves the connected address in the touch object's mConnectDevice and mutes myHandler until
	 * onActivityResult sets mMessageEnable back; the settings screen opens even without a service.
	 */
	private void startBTSettings() {
		if (mChatService != null && mApplication != null) {
			String saved=mChatService.getConnectedAddress();
			mMessageEnable = false;
			mApplication.getTouchObject().mConnectDevice=saved;
		}
		Intent serverIntent = new Intent(MainActivity.this,
				BluetoothSettingsActivity.class);
		startActivityForResult(serverIntent, 0);
	}

	/**
	 * Gate read at the top of myHandler; while false, every service message is dropped.
	 */
	private boolean mMessageEnable = true;
	/**
	 * Created in a field initialiser, so it is bound to the thread that constructs the activity;
	 * each connection message carries the address under the "device_name" key of its data bundle.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String deviceName = null;
			if (!mMessageEnable) {
				return;
			}
			switch (msg.what) {
			case ChatServiceIface.MESSAGE_DEVICE_SCAN_OK:
				// A finished scan stops any current connection and then connects to the reported
				// address.
				deviceName = msg.getData().getString("device_name");
				if (mChatService != null) {
					mChatService.stop();
				}
				mChatService.connectRemoteAddress(deviceName);

				break;

			case ChatServiceIface.MESSAGE_DEVICE_RETRY:
				break;

			case ChatServiceIface.MESSAGE_DEVICE_CONNECT_OK:

				// Connection success records the device and redraws the button; the recent list is
				// updated later by updateBluetoothBtn, on resume or on return from settings.
				deviceName = msg.getData().getString("device_name");
				Log.v(TAG, "devicename connected " + deviceName);
				mApplication.getTouchObject().mLstConnctedDevice = deviceName;
				mTryConnectPair = false;
				mDeviceSelector.resetPairIndex();
				set_btconnect_button();
				break;
			case ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL:
				// A failed connection only redraws the button, leaving the last connected device
				// unchanged.
				deviceName = msg.getData().getString("device_name");
				Log.v(TAG, "devicename fail " + deviceName);
				set_btconnect_button();
				break;
			default:
				Log.v(TAG, "case " + msg.what);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * With mInfoShown false, shows three tips: above the keyboard button, below the OK wrapper,
	 * and below the menu layout inside menu_frame_parent; the other branch removes tips by their
	 * anchor views.
	 */
	private void showOrHideToolTip() {
		if (mToolTip != null) {
			if (mInfoShown == false) {
				mToolTip.showToolTipView(
						findViewById(R.id.key_btn),
						Gravity.TOP,
						getResources().getString(R.string.key_info),
						getResources().getColor(R.color.tooltip_color));
				mToolTip.showToolTipView(
						findViewById(R.id.wrap_ok),
						Gravity.BOTTOM,
						getResources().getString(R.string.touch_info),
						getResources().getColor(R.color.tooltip_color));
				mToolTip.showToolTipViewWithParent(
						findViewById(R.id.menu_layout),
						(ViewGroup) findViewById(R.id.menu_frame_parent),
						Gravity.BOTTOM,
						getResources().getString(R.string.menu_info),
						getResources().getColor(R.color.tooltip_color));

			} else {
				mToolTip.removeTipView(findViewById(R.id.key_btn));
				mToolTip.removeTipView(findViewById(R.id.touch));
				mToolTip.removeTipView(findViewById(R.id.menu_layout));
			}
		}
	}

	/**
	 * Returns early if the layout has no keys area. Showing picks the grid or the alpha tree from
	 * the current state and relabels the alpha tree each time it opens; hiding also resets the
	 * state to numeric.
	 */
	private void key_board_show(boolean show) {
		if (keys_layout == null) {
			return;
		}
		if (show) {

			keys_layout.setVisibility(View.VISIBLE);
			if (iKeyBoardShowStatus == STATUS_NUM_SHOW) {
				keyb_alpha_root.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW) {
				gridView.setVisibility(View.GONE);
				init_alpha_tree();
				keyb_alpha_root.setVisibility(View.VISIBLE);
			} else if (iKeyBoardShowStatus == STATUS_ALPHA_SHOW_SHIFT) {
				gridView.setVisibility(View.GONE);
				init_alpha_tree();
				keyb_alpha_root.setVisibility(View.VISIBLE);
			}
		} else {

			keys_layout.setVisibility(View.GONE);
			iKeyBoardShowStatus = STATUS_NUM_SHOW;
		}
	}

	/**
	 * The button background shows only whether the service currently reports a connected address;
	 * it needs a non-null mChatService.
	 */
	private void set_btconnect_button() {
		if (mChatService.getConnectedAddress() != null) {
			Log.v(Tag, "btconnect_selector");
			bt_setting_btn.setBackgroundResource(R.drawable.btconnect_selector);
		} else {
			Log.v(Tag, "btdisconnect_selector");
			bt_setting_btn
					.setBackgroundResource(R.drawable.btdisconnect_selector);
		}
	}

	// 统一按钮按下逻辑
	View.OnClickListener btn_click = new View.OnClickListener() {
		// One listener for all main buttons: power closes the activity instead of sending
		// KEY_POWER, info toggles the tooltips, blueset opens Bluetooth settings, key_btn toggles
		// the keyboard, and the rest send their KEYS constant.
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.info) {
				Log.v(Tag, "info clicked");
				showOrHideToolTip();
			} else if (id == R.id.power) {
				Log.v(Tag, "power clicked");
				finish();
			} else if (id == R.id.mute) {
				Log.v(Tag, "mute clicked");
				sendEventKey(KEYS.KEY_MUTE);
			} else if (id == R.id.home) {
				Log.v(Tag, "home clicked");
				sendEventKey(KEYS.KEY_HOME);
			} else if (id == R.id.blueset) {
				Log.v(Tag, "blueset clicked");
				startBTSettings();

			} else if (id == R.id.menu) {
				Log.v(Tag, "menu clicked");
				sendEventKey(KEYS.KEY_MENU);
			} else if (id == R.id.ret) {
				Log.v(Tag, "ret clicked");
				sendEventKey(KEYS.KEY_RET);
			} else if (id == R.id.up) {
				Log.v(Tag, "up clicked");
				sendEventKey(KEYS.KEY_UP);
			} else if (id == R.id.down) {
				Log.v(Tag, "down clicked");
				sendEventKey(KEYS.KEY_DOWN);
			} else if (id == R.id.left) {
				Log.v(Tag, "left clicked");
				sendEventKey(KEYS.KEY_LEFT);
			} else if (id == R.id.right) {
				Log.v(Tag, "right clicked");
				sendEventKey(KEYS.KEY_RIGHT);
			} else if (id == R.id.ok) {
				Log.v(Tag, "ok clicked");
				sendEventKey(KEYS.KEY_OK);
			} else if (id == R.id.vol_minus) {
				Log.v(Tag, "vol_minus clicked");
				sendEventKey(KEYS.KEY_VOLMINUS);
			} else if (id == R.id.vol_plus) {
				Log.v(Tag, "vol_plus clicked");
				sendEventKey(KEYS.KEY_VOLPLUS);
			} else if (id == R.id.key_btn) {
				Log.v(Tag, "key_btn clicked");
				// Flips the stored visibility flag and applies it, so a second tap hides the
				// keyboard and resets it to numbers.
				if (mkey_board_show == false) {
					mkey_board_show = true;
				} else {
					mkey_board_show = false;
				}
				key_board_show(mkey_board_show);
			}
		}
	};

	private void mySendByte(int i) {
		byte[] bkey = new byte[1];
		// With no connected address no key is sent; the press opens the Bluetooth settings screen
		// instead and is dropped, not queued. Without a Bluetooth adapter there is no service and
		// the press is dropped.
		if (mChatService == null) {
			return;
		}
		// The connected address is read on every key press, so a dropped connection is noticed on
		// the next press rather than through a callback.
		String connectedAddress = mChatService.getConnectedAddress();
		if (connectedAddress != null) {
		} else {
			startBTSettings();
			return;
		}
		bkey[0] = (byte) i;
		// The service receives the int ordinal; no other transformation happens here.
		mChatService.send_keys(i);
	}

	/**
	 * Listens for Wi-Fi state, Wi-Fi network state and connectivity changes, and reuses the
	 * receiver object if one already exists.
	 */
	private void register_receiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		if (mNetworkReceiver == null)
			mNetworkReceiver = new NetworkConnectChangedReceiver();
		registerReceiver(mNetworkReceiver, filter);
	}

	/**
	 * The network receiver is nulled after unregistering, so a repeat call skips it; the home-key
	 * receiver is unregistered only when it was created, that is, outside library mode.
	 */
	private void unregister_receiver() {
		if (mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
		if (homeKeyEventReceiver != null) {
			unregisterReceiver(homeKeyEventReceiver);
		}
		
	}

	/**
	 * Without an adapter this shows a toast and leaves mChatService null; otherwise it turns
	 * Bluetooth on if it is off, takes the Bluetooth service singleton and binds it to myHandler.
	 */
	private void initBluetooth() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", 3000).show();
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		mChatService = BluetoothChatService.getInstance();
		mChatService.init(getApplicationContext(), myHandler);
	}

	/**
	 * Uses the same ChatServiceIface contract as the Bluetooth path, so the rest of the activity
	 * does not care which transport is active.
	 */
	private void initNetDevice() {
		mChatService = NetChatServer.getInstance();
		mChatService.init(getApplicationContext(), myHandler);
	}

	/**
	 * Cancels any running discovery, then reports true only for a device in BOND_BONDED state;
	 * getRemoteDevice throws IllegalArgumentException for a malformed address.
	 */
	public boolean isPairedDevice(String address) {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device != null) {
			return device.getBondState() == BluetoothDevice.BOND_BONDED;
		}
		return false;
	}

	/**
	 * Collects the addresses of all bonded devices; the selector is updated only when at least one
	 * exists, so an empty bonded set leaves its previous list in place.
	 */
	public void findBonedDevice() {
		ArrayList<String> adds = new ArrayList<String>();
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (mBluetoothAdapter == null) {
			return;
		}
		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		Set<BluetoothDevice> bondDevices = mBluetoothAdapter.getBondedDevices();
		if (bondDevices.size() > 0) {
			for (Iterator<BluetoothDevice> it = bondDevices.iterator(); it
					.hasNext();) {
				BluetoothDevice device = it.next();
				adds.add(device.getAddress());

			}
		}
		if (adds.size() > 0) {
			mDeviceSelector.updatePairDevices(adds);
		}
	}

	/**
	 * The resource labels are written into the key arrays before the views are built, because the
	 * adapter and init_alpha_tree read those arrays. setContentView must come before get_btn_views
	 * and the keyboard setup, which look up views by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strSwitch = getResources().getString(R.string.switch_btn);
		strSpace = getResources().getString(R.string.space_btn);
		keyboard_num_array[9] = strSwitch;
		keyboard_alpha_array3[0] = strSwitch;
		keyboard_alpha_array3[1] = strSpace;

		
		// Permitting everything removes StrictMode's disk and network checks for the main thread
		// on these SDK levels.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Intent intent = getIntent();
		if (intent != null) {
			mIsLib = intent.getBooleanExtra("isLib", false);
		}
		if (!mIsLib){
			homeKeyEventReceiver = new HomeKeyEventBroadCastReceiver();
			registerReceiver(homeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		float density = getResources().getDimension(R.dimen.button_width);
		Log.v(Tag, "height " + density);
		WindowManager manager = this.getWindowManager();
		int width = manager.getDefaultDisplay().getWidth();
		int height1 = manager.getDefaultDisplay().getHeight();
		Log.v(Tag, "width " + width + "height1:" + height1);
	
		
		mDeviceSelector = new SelectBluetoothDevice(MainActivity.this);
		mApplication = BluetoothApplication.getInstance();
		// The saved address is read before the views are built and used only after initBluetooth
		// has decided whether a connection already exists.
		String savedBlueMac = mDeviceSelector.getSavedBlueMac();
		mRecentConnectList = mDeviceSelector.getRecentBlueMac();
		if (mRecentConnectList != null) {
			Log.v(Tag, "mRecentConnectList " + mRecentConnectList);
		}


		mToolTip = new ToolTipViewIface(this);
		setContentView(R.layout.activity_bluetooth_main);
		get_btn_views();

		init_num_grid();
		init_alpha_tree();
		if (isBTRemoteController) {
			initBluetooth();
			String connecedAddress = null;
			if (mChatService != null) {
				connecedAddress = mChatService.getConnectedAddress();
			}
			// Only when nothing is connected does a saved address longer than one character become
			// the last connected device.
			if (connecedAddress == null) {			
				if (savedBlueMac != null && savedBlueMac.length() > 1) {

					Log.v(Tag, "saved mac :" + savedBlueMac);
					mApplication.getTouchObject().mLstConnctedDevice = savedBlueMac;
				}	
			}
			findBonedDevice();
			// Reconnection is attempted only for a bonded address; otherwise the activity waits
			// for the user to choose a device in settings.
			if (connecedAddress == null) {
				if (mApplication.getTouchObject().mLstConnctedDevice != null) {
					if (isPairedDevice(mApplication.getTouchObject().mLstConnctedDevice)) {
						mChatService.connectRemoteAddress(mApplication
								.getTouchObject().mLstConnctedDevice);
					}
				}
			} else {
				
				// An existing connection goes through updateBluetoothBtn, which also records it in
				// the recent list.
				Log.v(Tag, "oncreate updateBluetoothBtn");
				updateBluetoothBtn();
			}
			if (mChatService != null) {
				set_btconnect_button();
			}
		} else if (isWifiRemoteController) {
			initNetDevice();
		}
		Log.v(Tag, "mIsLib " + mIsLib);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Writes the last connected address and the recent list back through the selector on every
		// stop, so they persist across launches.
		if (mDeviceSelector != null) {
			mDeviceSelector.setBlueMac(mApplication.getTouchObject().mLstConnctedDevice);
			mDeviceSelector.setRecentBlueMac(mRecentConnectList);
			if(mRecentConnectList!=null){
			Log.v(Tag, "mRecentConnectList "+mRecentConnectList);
			}
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		Log.e(TAG, "+ ON RESUME +");

		// In Bluetooth mode with no adapter there is no service to query, so the refresh is
		// skipped.
		if (isBTRemoteController && (mBluetoothAdapter == null)) {
			return;
		}
		updateBluetoothBtn();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// In library mode the service is left running; the receivers are unregistered in both
		// modes.
		if (mChatService != null && !mIsLib) {
			mChatService.stop();
		}
		unregister_receiver();
		Log.e(TAG, "--- ON DESTROY ---");

	}

	@Override
	public void onSlideXPercent(float percent) {
		Log.e(TAG, "--- ON onSlideXPercent " + percent);		
		// The fraction is scaled and truncated to an int: 0.47 becomes 47 and -0.65 becomes -65.
		mSlidefloatX = (int)(percent * 100);
	}

	@Override
	public void onSlideYPercent(float percent) {
		Log.e(TAG, "--- ON onSlideYPercent " + percent);		
		mSlidefloatY = (int)(percent * 100);
	}

	@Override
	public void onEndGesture() {
		Log.e(TAG, "--- ON onEndGesture ---");	
		
		// Sends the arrow keys for the finished gesture, then zeroes both values so the next
		// gesture starts clean.
		try {
			sendSlideKey(mSlidefloatX, mSlidefloatY);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mSlidefloatX = mSlidefloatY = 0;
	}

	/**
	 * Horizontal movement wins whenever x is nonzero, with one key per 20 units, posted 100 ms
	 * apart. x=47 gives 47/20=2, so two LEFT keys at 0 and 100 ms; x=-65 gives -3, so three RIGHT
	 * keys. x=15 gives 0, so nothing is sent and y is ignored; positive y sends UP and negative y
	 * sends DOWN.
	 */
	private void sendSlideKey( final int x,final int y) throws InterruptedException {
		int timerDelay = 0;
		if (x != 0) {
			int repeats = x / 20;
			if (repeats > 0) {
				while (repeats-- > 0) {
					// Each step gets a new Handler on the calling thread's looper, and timerDelay
					// grows by one per key to space them out.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendEventKey(KEYS.KEY_LEFT);
						}
					}, timerDelay * 100);
					timerDelay++;
				}
			} else {
				// A zero or negative quotient lands here; the absolute value gives the repeat
				// count, and zero sends nothing.
				repeats = Math.abs(repeats);
				while (repeats-- > 0) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendEventKey(KEYS.KEY_RIGHT);
						}
					}, timerDelay * 100);
					timerDelay++;
				}
				  
			}
		} else if(y != 0) {
			int repeats = y / 20;
			if (repeats > 0) {
				while (repeats-- > 0) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendEventKey(KEYS.KEY_UP);
						}
					}, timerDelay * 100);
					timerDelay++;
				} 
			} else {
				repeats = Math.abs(repeats);
				while (repeats-- > 0) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendEventKey(KEYS.KEY_DOWN);
						}
					}, timerDelay * 100);
					timerDelay++;
				}

			}
		}

	}

	// gesture sensor end

	public class NetworkConnectChangedReceiver extends BroadcastReceiver {

		/**
		 * Only logs: the Wi-Fi state on WIFI_STATE_CHANGED, and the SSID when a network-state
		 * change reports CONNECTED; the connectivity action is received but takes neither branch,
		 * and no fields change.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			int wifiState;
			boolean connected = false;
			WifiInfo wifiInfo;
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// Falls back to 0 when the broadcast has no state extra.
				wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				Log.e("H3c", "wifiState" + wifiState);

			}

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {

				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					// 获取联网状态的NetWorkInfo对象
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					// 获取的State对象则代表着连接成功与否等状态
					NetworkInfo.State state = networkInfo.getState();
					// Any state other than CONNECTED, including CONNECTING, counts as not
					// connected.
					connected = state == NetworkInfo.State.CONNECTED;
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					wifiInfo = wifiManager.getConnectionInfo();

					if (connected) {// get connect AP SSId
						Log.d("H3c", "wifiInfo " + wifiInfo.getSSID());
					}
				}

			}

		}

	}

	/**
	 * Must run after setContentView: it looks up the main buttons and keys area and attaches
	 * btn_click to each button.
	 */
	private void get_btn_views() {
		power_btn = (Button) findViewById(R.id.power);
		mute_btn = (Button) findViewById(R.id.mute);
		home_btn = (Button) findViewById(R.id.home);
		menu_btn = (Button) findViewById(R.id.menu);
		ret_btn = (Button) findViewById(R.id.ret);
		up_btn = (Button) findViewById(R.id.up);
		down_btn = (Button) findViewById(R.id.down);
		left_btn = (Button) findViewById(R.id.left);
		right_btn = (Button) findViewById(R.id.right);
		ok_btn = (Button) findViewById(R.id.ok);
		touch_pad = findViewById(R.id.touch);
		all_frame = findViewById(R.id.full_win);
		volminux_btn = (Button) findViewById(R.id.vol_minus);
		volplus_btn = (Button) findViewById(R.id.vol_plus);
		key_btn = (Button) findViewById(R.id.key_btn);
		bt_setting_btn = (Button) findViewById(R.id.blueset);
		keys_layout = findViewById(R.id.keys_layout);
		power_btn.setOnClickListener(btn_click);
		mute_btn.setOnClickListener(btn_click);
		home_btn.setOnClickListener(btn_click);
		menu_btn.setOnClickListener(btn_click);
		ret_btn.setOnClickListener(btn_click);
		up_btn.setOnClickListener(btn_click);
		down_btn.setOnClickListener(btn_click);
		left_btn.setOnClickListener(btn_click);
		right_btn.setOnClickListener(btn_click);
		ok_btn.setOnClickListener(btn_click);
		findViewById(R.id.info).setOnClickListener(btn_click);
		// The whole-window frame gets the Gesture touch handler, which reports slides back to this
		// activity and uses the touch pad view as its touch area.
		all_frame.setOnTouchListener(new Gesture().setOnFullWinScrollListener(
				this).setTouchView(touch_pad));
		volminux_btn.setOnClickListener(btn_click);
		volplus_btn.setOnClickListener(btn_click);
		key_btn.setOnClickListener(btn_click);
		bt_setting_btn.setOnClickListener(btn_click);

	}

	/**
	 * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS outside library mode; on every such
	 * broadcast it stops the Bluetooth chat singleton without reading the broadcast's extras.
	 */
	public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("main activity", "home key event");
			BluetoothChatService chatService=BluetoothChatService.getInstance();
			chatService.stop();
		}

	}
	/**
	 * Each constant's ordinal is the key code sent to the receiver, so new keys belong at the end
	 * to keep existing codes unchanged.
	 */
	public enum KEYS {
		KEY_POWER, KEY_MUTE, KEY_HOME, KEY_MENU, KEY_RET, KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT, KEY_OK, KEY_VOLMINUS, KEY_VOLPLUS, KEY_DEL, KEY_SHIFT, KEY_SPACE, KEY_NUM0, KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9, KEY_ALPHA_A, KEY_ALPHA_B, KEY_ALPHA_C, KEY_ALPHA_D, KEY_ALPHA_E, KEY_ALPHA_F, KEY_ALPHA_G, KEY_ALPHA_H, KEY_ALPHA_I, KEY_ALPHA_J, KEY_ALPHA_K, KEY_ALPHA_L, KEY_ALPHA_M, KEY_ALPHA_N, KEY_ALPHA_O, KEY_ALPHA_P, KEY_ALPHA_Q, KEY_ALPHA_R, KEY_ALPHA_S, KEY_ALPHA_T, KEY_ALPHA_U, KEY_ALPHA_V, KEY_ALPHA_W, KEY_ALPHA_X, KEY_ALPHA_Y, KEY_ALPHA_Z, KEY_ALPHA_a, KEY_ALPHA_b, KEY_ALPHA_c, KEY_ALPHA_d, KEY_ALPHA_e, KEY_ALPHA_f, KEY_ALPHA_g, KEY_ALPHA_h, KEY_ALPHA_i, KEY_ALPHA_j, KEY_ALPHA_k, KEY_ALPHA_l, KEY_ALPHA_m, KEY_ALPHA_n, KEY_ALPHA_o, KEY_ALPHA_p, KEY_ALPHA_q, KEY_ALPHA_r, KEY_ALPHA_s, KEY_ALPHA_t, KEY_ALPHA_u, KEY_ALPHA_v, KEY_ALPHA_w, KEY_ALPHA_x, KEY_ALPHA_y, KEY_ALPHA_z, KEY_COMMA, KEY_PERIOD, KEY_SLASH, KEY_BACKSLASH, KEY_COLON, KEY_SEMICOLON, KEY_DOUBLEQUOTATION, KEY_UNDERSCORE, KEY_HYPHEN, KEY_QUESTION, KEY_PLUS, KEY_EQUAL, KEY_ASTERISK, KEY_PERCENT, KEY_DOLLAR, KEY_POUND, KEY_AT, KEY_EXCLAMATION, KEY_SINGLEQUOTATION, KEY_AND
	}
}
