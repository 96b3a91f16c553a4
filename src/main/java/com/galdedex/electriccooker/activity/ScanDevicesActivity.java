/*
 * Lists nearby Bluetooth LE devices while this screen is open. initData starts a scan on the
 * default adapter, and each result is added once per address on the main thread. A tap sends the
 * chosen DevicesInfo to ConnectACDevicesActivity and closes this screen. One callback object both
 * starts the scan and, in onDestroy, stops it.
 */
package com.galdedex.electriccooker.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.base.WzhBaseAdapter;
import com.galdedex.electriccooker.domain.DevicesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描蓝牙设备
 */
public class ScanDevicesActivity extends BaseActivity
{
	@ViewInject(R.id.lv_scan_devices)
	private ListView lv_scan_devices;
	/**
	 * The scan callback and the adapter share this very list object, and both touch it only on the
	 * main thread.
	 */
	private List<DevicesInfo> mDevicesInfos = new ArrayList<DevicesInfo>();
	private ScanDevicesAdapter adapter;
	private BluetoothAdapter blueTooth;

	@Override
	protected int layoutRes()
	{
		return R.layout.activity_scan_devices;
	}

	@Override
	protected void initView()
	{
		ViewUtils.inject(this, this);
		setTitle(getString(R.string.add_devices));
		isShowLeft(false);
		isShowRight(false);
	}

	@Override
	protected void initData()
	{
		adapter = new ScanDevicesAdapter(mDevicesInfos);
		lv_scan_devices.setAdapter(adapter);
		lv_scan_devices.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ScanDevicesActivity.this, ConnectACDevicesActivity.class);
				// DevicesInfo is Serializable, so it can travel as an Intent extra; finish() then
				// leads to onDestroy, which stops the scan.
				intent.putExtra("device", mDevicesInfos.get(position));
				startActivity(intent);
				finish();
			}
		});
		blueTooth = BluetoothAdapter.getDefaultAdapter();
		blueTooth.startLeScan(mLeScanCallback);
	}

	/**
	 * This is created with the activity, so it exists before initData starts the scan, and
	 * stopLeScan needs this same instance to end it.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			// onLeScan may run off the main thread, so the list change and notifyDataSetChanged
			// are posted to the main thread, and the list never changes while getView reads it.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					for(DevicesInfo info : mDevicesInfos)
					{
						// The scan reports the same device many times, so its address is the key
						// and each device appears once; getName() can be null, which the row shows
						// as empty text.
						if(info.getBlueAddress().equals(device.getAddress())) return;
					}
					DevicesInfo info = new DevicesInfo();
					info.setBlueName(device.getName());
					info.setBlueAddress(device.getAddress());
					mDevicesInfos.add(info);
					adapter.notifyDataSetChanged();
				}
			});
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		blueTooth.stopLeScan(mLeScanCallback);
	}

	private class ScanDevicesAdapter extends WzhBaseAdapter
	{
		public ScanDevicesAdapter(List lists)
		{
			super(lists);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DevicesInfo info = (DevicesInfo) getItem(position);
			if(convertView == null)
			{
				convertView = View.inflate(ScanDevicesActivity.this, R.layout.item_scan_devices, null);
			}
			((TextView) convertView.findViewById(R.id.tv_scan_name)).setText(info.getBlueName());
			((TextView) convertView.findViewById(R.id.tv_scan_address)).setText(info.getBlueAddress());
			return convertView;
		}
	}
}
