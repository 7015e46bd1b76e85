/*
 * Maintains the list of discovered Bluetooth devices behind a single DeviceListAdapter and decides
 * which scanned devices appear in it and where. getDeviceListAdapter must run first because it
 * creates both the list and the adapter. Scanned entries go through addDevice or addBonedDevice:
 * isMatchFilter tests the name or address against the active filter set, mycontains looks for an
 * entry with the same name and address, and the entry is then either updated in place or inserted
 * by signal strength. setDeviceStatus copies connection state into entries and, outside the
 * temperature list, moves a connected entry to the top. List changes reach the screen only after
 * updateDeviceAdapter, which notifies on the main thread.
 */
package com.evtator.remotecontrol.adapter.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.remotecontrol.BluetoothApplication;
import com.evtator.remotecontrol.R;
import com.evtator.remotecontrol.adapter.DeviceListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterManager {
	public String TAG = "AdapterManager";
	/**
	 * Under FILTER_TYPE_CI a device matches when its name starts or ends with one of these, so
	 * "S1909-A" matches through "S1909".
	 */
	public static final String[] mFilterArray = {"CI","ICI","evtator","S1909","S1913","S1915"};
	public static final String[] m1701FilterArray = {"1701", "S1701", "s1701"};
	public static final String[] m1801FilterArray = {"1801", "S1801", "s1801"};
	public static final String[] m1703FilterArray = {"1703", "S1703", "s1703"};
	public static final String[] m1701a1801FilterArray = {"1701", "S1701", "s1701", "1801", "S1801", "s1801", "S2001", "s2001", "2001"};
	/**
	 * Under FILTER_TYPE_TEMPERATURE this is matched as a substring of the device's address, not
	 * its name.
	 */
	public static final String[] temperatureFilterArray = {"0F:03"};
	public static final String[] m2113FilterArray = {"s2113", "S2113", "2113", "s2116", "S2116", "2116", "S2516","s2516","2516"};
	public static String PlatFormUrl = "edu.platform.example:8086/edu";
 	/**
 	 * Selects which filter array isMatchFilter applies; it starts as CI, and no method here
 	 * changes it.
 	 */
 	public int filterType = FILTER_TYPE_CI;
	public static final int FILTER_TYPE_CI = 1;
	public static final int FILTER_TYPE_1701 = 2;
	public static final int FILTER_TYPE_1703 = 3;
	public static final int FILTER_TYPE_1801 = 4;
	public static final int FILTER_TYPE_1701_1801 = 6;
	public static final int FILTER_TYPE_TEMPERATURE = 7;
	public static final int FILTER_TYPE_2113 = 8;

	/**
	 * Model names taken from the server's "terModeName" fields, used as extra prefix or suffix
	 * filters under CI; it is empty until the request succeeds or the application already holds a
	 * non-empty list.
	 */
	private List<String> mBrcRemoteList = new ArrayList<>();
    /**
     * Set by getDeviceListAdapter(boolean); when it is true, setDeviceStatus updates status but
     * leaves connected devices in place.
     */
    private boolean isTemperature = false;
	private List<BluetoothDeviceNew> mDeviceList;
	private DeviceListAdapter mDeviceListAdapter;
	private Context mContext;
    public interface AddDeviceListener {
        void onAddDevice(int position);
    }
    private AddDeviceListener mAddDeviceListener = null;
	private List<File> mFileList;
	private Handler mainHandler;

	public AdapterManager(Context context) {
		mContext = context;
        getBrcList();
	}

    /**
     * Joins the https scheme, the host part held in PlatFormUrl and a fixed query path with brc=1,
     * so any change to PlatFormUrl must happen before getBrcList runs.
     */
    String getPlatFormUrl() {
        StringBuffer url = new StringBuffer();
        url.append("https://");
        url.append(PlatFormUrl);
        url.append("/easyad/cmd/client");
        url.append("/terminalmode/query/list.htm");
        url.append("?brc=1");
        return url.toString();
    }


    /**
     * If the application object returns a non-empty list, this instance adopts that list object
     * and sends no request. Otherwise it queues a Volley request whose listener runs later, so
     * devices filtered before the response arrives see only the fixed CI names.
     */
    public void getBrcList() {
        List<String> mBList = BluetoothApplication.getInstance().getmBrcRemoteList();
        if (!mBList.isEmpty()) {
            mBrcRemoteList = mBList;
            return;
        }

        RequestQueue requestQueue = InfoReleaseApplication.requestQueue;
        StringRequest request = new StringRequest(getPlatFormUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject response = new JSONObject(json);
                            int code = response.getInt("code");

                            if (code == 0) {

                                // The list is cleared only when the response code is 0; any other
                                // code or a JSON parse failure leaves the previous contents in
                                // place.
                                mBrcRemoteList.clear();

                                JSONArray datas = response.optJSONArray("datas");
                                // A missing "datas" array makes optJSONArray return null, which
                                // is treated as an empty list.
                                int length = datas == null ? 0 : datas.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = datas.optJSONObject(i);
                                    if (item == null) {
                                        continue;
                                    }
                                    Integer brc = item.optInt("brc");
                                    String terModeName = item.optString("terModeName");
                                    // optString returns an empty string for a missing key, so
                                    // items without a model name are skipped.
                                    if (!terModeName.isEmpty()) {
                                        mBrcRemoteList.add(terModeName);
                                    }
                                }

                                Log.i("AdapterManager", "mBrcRemoteList len:" + mBrcRemoteList.size());
                                // Hands the filled list to the application object, the same place
                                // getBrcList reads from first.
                                BluetoothApplication.getInstance().setmBrcRemoteList(mBrcRemoteList);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.w("AdapterManager", "onErrorResponse" + error.getLocalizedMessage());

                    }
                }
        );

        requestQueue.add(request);
    }

    /**
     * Only readings strictly between -100 and 0 are copied, so the default -101, or 0, never
     * overwrites a stored value. The first entry whose name and address both equal the new one's
     * is updated; entries with a null name or address never match.
     */
    public void updateItemSSID(BluetoothDeviceNew newDevice) {
		if (newDevice == null) 
			return;
		if (newDevice.rssi < 0 && newDevice.rssi > -100) {
			for (BluetoothDeviceNew bdn : mDeviceList) {
				String bdnName = bdn.getName();
				String bdnAddress = bdn.getAddress();
				if (bdnName != null && bdnAddress != null &&
                    newDevice.getName() != null && newDevice.getAddress() != null) {
					if (bdnName.equals(newDevice.getName()) && bdnAddress.equals(newDevice.getAddress())) {
						bdn.rssi = newDevice.rssi;
						break;
				    }		
				}
			}
		}
	}
	
	/**
	 * Inserts the new entry before the first entry that has a TouchObject, is not connected, and
	 * has an RSSI no higher than the new one, so connected entries stay above and the rest run
	 * from strongest to weakest. Example: for [connected -50, -60, -85] and a new -70, the
	 * connected entry is passed over, -70 >= -60 fails, -70 >= -85 holds, and the entry goes in at
	 * index 2. The listener fires only when the entry is appended at the end.
	 */
	public void addItemSortBySSID(BluetoothDeviceNew newDevice) {
		int index = 0;
		String connectedDevice = getConnectedDevice();
		for (BluetoothDeviceNew bdn : mDeviceList) {
            if(bdn.mTObj != null && bdn.mTObj.mConnectStatus != TouchObject.CONNECT_OK) {
                if ((newDevice.getRSSI()) >= (bdn.getRSSI())) {
                    mDeviceList.add(index, newDevice);
                    return;
                }
            }
			index++;
		}
		mDeviceList.add(newDevice);
        if (mAddDeviceListener != null) {
            mAddDeviceListener.onAddDevice(mDeviceList.size() -1);
        }
	}

    /**
     * Creates the list and the adapter on the first call; later calls to either overload return
     * the same adapter, so the layout, colour and type chosen by whichever overload ran first stay
     * in effect.
     */
    public DeviceListAdapter getDeviceListAdapter() {
		if (mDeviceListAdapter == null) {
			mDeviceList = new ArrayList<BluetoothDeviceNew>();
			mDeviceListAdapter = new DeviceListAdapter(mContext, mDeviceList, R.layout.device_list_item);
		}
		return mDeviceListAdapter;
	}


    /**
     * Marks this manager as the temperature list, which stops setDeviceStatus from reordering. On
     * first creation it uses the second layout, dark text and type 1, so connected rows show the
     * status label.
     */
    public DeviceListAdapter getDeviceListAdapter(boolean isTemp) {
        isTemperature = true;
        if (mDeviceListAdapter == null) {
            mDeviceList = new ArrayList<BluetoothDeviceNew>();
            mDeviceListAdapter = new DeviceListAdapter(mContext, mDeviceList, R.layout.device_list_item2);
            mDeviceListAdapter.setDefaultTextColor(Color.parseColor("#333333"));
            mDeviceListAdapter.setType(1);
        }
        return mDeviceListAdapter;
    }

    /**
     * Copies the given status into every entry whose mConnectDevice equals the given one, stopping
     * at the first entry that becomes CONNECT_OK. That entry is moved to index 0 unless this is
     * the temperature list. For example, a match at index 2 is removed and reinserted at 0, and
     * the former entries 0 and 1 shift down to 1 and 2. Each entry is assumed to carry a
     * TouchObject.
     */
    public void setDeviceStatus(TouchObject tObj) {
    	int index = 0;
    	if (mDeviceList == null)
    		return;
		boolean isFind = false;
		for (BluetoothDeviceNew bdn : mDeviceList) {
			if (bdn.mTObj.mConnectDevice != null) {
				if (bdn.mTObj.mConnectDevice.equals(tObj.mConnectDevice)) {
					bdn.mTObj.mConnectStatus = tObj.mConnectStatus;
					if (bdn.mTObj.mConnectStatus == TouchObject.CONNECT_OK) {
						isFind = true;
						break;
					}
				}
			}
			// Counts loop positions so that, when the loop breaks, index equals the position of
			// the connected entry.
			index++;
		}

		if (isFind && !isTemperature) {
			BluetoothDeviceNew deviceNew = mDeviceList.remove(index);
			mDeviceList.add(0, deviceNew);
		}
    }
    
	/**
	 * Returns the mConnectDevice string of the first entry whose status is CONNECT_OK, or null
	 * when there is none or the list does not exist yet.
	 */
	public String getConnectedDevice() {
        if (mDeviceList != null) {
		    for (BluetoothDeviceNew bdn : mDeviceList) {
                if (bdn.mTObj != null) {
                    if (bdn.mTObj.mConnectDevice != null && bdn.mTObj.mConnectStatus == TouchObject.CONNECT_OK) {
                        return bdn.mTObj.mConnectDevice;
                    }
                }
            }
        }
		return null;
	}

	public BluetoothDeviceNew getConnectedDeviceNew() {
		if (mDeviceList != null) {
			for (BluetoothDeviceNew bdn : mDeviceList) {
				if (bdn.mTObj != null) {
					if (bdn.mTObj.mConnectDevice != null && bdn.mTObj.mConnectStatus == TouchObject.CONNECT_OK) {
						return bdn;
					}
				}
			}
		}
		return null;
	}

    /**
     * True only when the calling thread's looper is the main looper.
     */
    public static boolean isMainLoop() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

	/**
	 * notifyDataSetChanged has to run on the main thread, so calls from other threads post it
	 * through a handler that is created on first need and then reused. Only the notification is
	 * posted; the list itself has already been changed on the calling thread.
	 */
	public void updateDeviceAdapter() {

        if (isMainLoop()) {
            if( mDeviceListAdapter != null) {
                mDeviceListAdapter.notifyDataSetChanged();
            }

        } else {

            if (mainHandler == null) {
                mainHandler = new Handler(mContext.getMainLooper());
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDeviceListAdapter != null) {

                        mDeviceListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
		
	}
    
	/**
	 * Empties the list in place; because the adapter shares this list, its rows disappear after
	 * the next updateDeviceAdapter.
	 */
	public void clearDevice() {
		if(mDeviceList != null) {
			mDeviceList.clear();
		}
	}
	
	public void setAddDeviceListener(AddDeviceListener l) {
		mAddDeviceListener = l;
	}
	
	/**
	 * An entry counts as present only when both name and address are equal. The result is false
	 * for a null name on the new entry, for an empty or missing list, and for any object that is
	 * not a BluetoothDeviceNew.
	 */
	public boolean mycontains(Object devObj) {
		if (mDeviceList == null || mDeviceList.isEmpty()) {
			return false;
		}
		
		if (devObj instanceof BluetoothDeviceNew) {
			boolean isFind = false;
			BluetoothDeviceNew bluNew = (BluetoothDeviceNew) devObj;
			String bluNewName = bluNew.getName();
			String bluNewAddr = bluNew.getAddress();
			for (BluetoothDeviceNew device : mDeviceList) {
				String devName = device.getName();
				String devAddr = device.getAddress();
				if (bluNewName != null && bluNewName.equals(devName) && bluNewAddr.equals(devAddr)) {
					isFind = true;
					break;
				}
			}
			if (isFind) {
				return true;
			}
			else {
				return false;
			}
		}
		return false;
	}

    /**
     * Under CI the wrapper's getName() is tested against the fixed names and then against the
     * server list; the other types read mDevice directly. For example, under FILTER_TYPE_2113
     * "S2116X" matches because it starts with "S2116". An unrecognised filterType matches nothing.
     */
    private boolean isMatchFilter(BluetoothDeviceNew device) {
    	if (device == null)
    		return false;

		if (mFilterArray.length == 0)
			return true;

    	if (filterType == FILTER_TYPE_CI) {
			for (String filterName : mFilterArray) {
				if (device.getName() != null) {
					if (device.getName().startsWith(filterName) || device.getName().endsWith(filterName))
						return true;
				}
			}

			if (!mBrcRemoteList.isEmpty()) {
				for (String filterName : mBrcRemoteList) {
					if (device.getName() != null) {
						if (device.getName().startsWith(filterName) || device.getName().endsWith(filterName))
							return true;
					}
				}
			}
    	} else if (filterType == FILTER_TYPE_1701) {
    		for (String filterName : m1701FilterArray) {
    			if (device.mDevice != null && device.mDevice.getName() != null) {
					if (device.mDevice.getName().startsWith(filterName) || device.mDevice.getName().endsWith(filterName))
						return true;
				}
    		}
    	} else if (filterType == FILTER_TYPE_1703) {
    		for (String filterName : m1703FilterArray) {
				if (device.mDevice != null && device.mDevice.getName() != null) {
    				if (device.mDevice.getName().startsWith(filterName) || device.mDevice.getName().endsWith(filterName))
    					return true;
				}
    		}
    	} else if (filterType == FILTER_TYPE_1801) {
    		for (String filterName : m1801FilterArray) {
    			if (device.mDevice != null && device.mDevice.getName() != null) {
					if (device.mDevice.getName().startsWith(filterName) || device.mDevice.getName().endsWith(filterName))
						return true;
				}
    		}
    	} else if (filterType == FILTER_TYPE_1701_1801) {
    		for (String filterName : m1701a1801FilterArray) {
    			if (device.mDevice != null && device.mDevice.getName() != null) {
					if (device.mDevice.getName().startsWith(filterName) || device.mDevice.getName().endsWith(filterName))
						return true;
				}
    		}
    	} else if (filterType == FILTER_TYPE_TEMPERATURE) {
    		for (String filterName : temperatureFilterArray) {
    			if (device.mDevice != null && device.mDevice.getAddress() != null) {
    				if (device.mDevice.getAddress().contains(filterName))
    					return true;
				}
    		}
    	} else if (filterType == FILTER_TYPE_2113) {
            for (String filterName : m2113FilterArray) {
                if (device.mDevice != null && device.mDevice.getName() != null && filterName != null) {
                    if (device.mDevice.getName().startsWith(filterName) || device.mDevice.getName().endsWith(filterName))
                        return true;
                }
            }
        }

    	return false;
    }
    
    /**
     * Takes the same path as addDevice: filter first, then update the RSSI of an entry already
     * listed, or insert a new entry by signal strength.
     */
    public void addBonedDevice(BluetoothDeviceNew newDevice) {
    	if (newDevice != null && isMatchFilter(newDevice) ) {
    		if (mycontains(newDevice)) {
				updateItemSSID(newDevice);
			}
    		else {
    			addItemSortBySSID(newDevice);
    		}
	    }
    }
    
	/**
	 * Before getDeviceListAdapter has created the list, a matching device is neither updated nor
	 * added.
	 */
	public void addDevice(BluetoothDeviceNew newDevice) {
		if (newDevice != null && isMatchFilter(newDevice) ) {
			if (mycontains(newDevice)) {
				updateItemSSID(newDevice);
			}
			else if(mDeviceList != null) {
				addItemSortBySSID(newDevice);
			}
		}
	}
	
	/**
	 * Replaces the entry at position, which must be within the list's bounds because List.remove
	 * throws otherwise.
	 */
	public void changeDevice(int position, BluetoothDeviceNew newDevice) {
		if (newDevice == null || mDeviceList == null)
			return;
		mDeviceList.remove(position);
		mDeviceList.add(position, newDevice);
	}
	

	/**
	 * Returns the live list that the adapter displays, not a copy; it is null until
	 * getDeviceListAdapter runs.
	 */
	public List<BluetoothDeviceNew> getDeviceList() {
		return mDeviceList;
	}

}
