/*
 * Builds the list of functions a device offers, from XML resources. The constructor reads a shared
 * function list once and stores each function's attributes by id as defaults. create then picks a
 * device-specific XML by remote type, overlays its entries on copies of those defaults, and turns
 * each entry into a FunctionItem with its title and icon loaded. Last, it removes or retitles
 * entries the device's capabilities rule out. Both passes use parseFunctionListXml, where a null
 * list selects the defaults pass.
 */
package com.draratro.seconddisplay.functions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.ActionType;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.view.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class FunctionFactory {

	/**
	 * Only start tags with this name are read. The loop visits every event, so matching tags
	 * nested inside other tags are read too.
	 */
	private static final String TAG_FUNCTION = "function";

	/**
	 * Filled only during the constructor's pass. A repeated id there starts from the earlier
	 * entry's values, and the later attributes win.
	 */
	private final HashMap<String, FunctionAttributeSet> mAttributeMap = new HashMap<String, FunctionAttributeSet>();

	private final Context mContext;

	public FunctionFactory(Context context) {
		mContext = context;

		// Parse errors are logged and swallowed, so a broken file leaves only the defaults read
		// before the error.
		XmlResourceParser parser = context.getResources().getXml(R.xml.function_list);
		parseFunctionListXml(parser, null);
		parser.close();
	}

	FunctionList create(DeviceRecord device) {
		FunctionList functionList = new FunctionList();

		// A null remote type makes getXmlByRemoteType return null, so nothing is parsed and
		// filtering runs on an empty list.
		String remoteType = device.isDemoDevice() ? "" : device.getRemoteType();

		XmlResourceParser parser = getXmlByRemoteType(remoteType);
		parseFunctionListXml(parser, functionList);
		if (parser != null) {
			parser.close();
		}

		// Filtering runs after parsing so that it sees every parsed entry.
		checkSupportedFunctions(functionList, device);

		return functionList;
	}

	private void parseFunctionListXml(XmlPullParser xmlParser, FunctionList list) {
		if (xmlParser == null) {
			return;
		}

		AttributeSet attrs = Xml.asAttributeSet(xmlParser);
		try {
			int xmlEventType;
			// For a parser at document start the depth is 0, and every end tag is at depth 1 or
			// more, so the loop runs until END_DOCUMENT.
			int depth = xmlParser.getDepth();
			while (((xmlEventType = xmlParser.next()) != XmlPullParser.END_TAG || xmlParser.getDepth() > depth)
			        && xmlEventType != XmlPullParser.END_DOCUMENT) {

				if (xmlEventType != XmlPullParser.START_TAG || !TAG_FUNCTION.equals(xmlParser.getName())) {
					continue;
				}

				// attrs reads the tag the parser is currently on, so it is only valid here, on the
				// START_TAG. The TypedArray is recycled on both exit paths below.
				TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.FunctionItem);

				// attribute indices: 0 id, 1 title, 2 icon, 3 priority, 4 value, 5 positionFixed
				String functionId = ta.getString(R.styleable.FunctionItem_id);
				// Entries without an id are skipped, and the TypedArray is recycled before
				// skipping.
				if (functionId == null) {
					ta.recycle();
					continue;
				}

				// A device file's entries override a copy of the shared defaults, so the overrides
				// of one device never reach later devices. Only the default pass fills the map.
				FunctionAttributeSet attributeSet = new FunctionAttributeSet(mAttributeMap.get(functionId));
				if (list == null) {
					mAttributeMap.put(functionId, attributeSet);
				}

				// Each getter falls back to the inherited value. For example, a device entry
				// giving only priority 100 keeps the default title and icon and gets priority 100.
				attributeSet.titleResId = ta.getResourceId(R.styleable.FunctionItem_title, attributeSet.titleResId);
				attributeSet.iconResId = ta.getResourceId(R.styleable.FunctionItem_icon, attributeSet.iconResId);
				attributeSet.priority = ta.getInt(R.styleable.FunctionItem_priority, attributeSet.priority);
				// getString has no fallback argument, so the inherited value is replaced only when
				// the attribute is present.
				String value = ta.getString(R.styleable.FunctionItem_value);
				if (value != null) {
					attributeSet.value = value;
				}
				attributeSet.positionFixed = ta.getBoolean(R.styleable.FunctionItem_pos_fixed, attributeSet.positionFixed);
				ta.recycle();

				if (list != null) {
					try {
						// If neither file gave a title or icon, the id stays 0. The lookup then
						// throws NotFoundException, and the item is logged and left out.
						String title = mContext.getString(attributeSet.titleResId);
						Drawable icon = mContext.getResources().getDrawable(attributeSet.iconResId);
						FunctionItem functionItem = new FunctionItem(functionId, title, icon, attributeSet.priority,
						        attributeSet.value, attributeSet.positionFixed);
						list.add(functionItem);
					} catch (Resources.NotFoundException e) {
						DevLog.stackTrace(e);
					}
				}
			}
		} catch (XmlPullParserException e) {
			DevLog.stackTrace(e);
		} catch (IOException e) {
			DevLog.stackTrace(e);
		}
	}

	/**
	 * The first matching check wins, so the BD checks are tried before the others. A non-null type
	 * that matches none of the checks gets the demo list.
	 */
	private XmlResourceParser getXmlByRemoteType(String remoteType) {
		int id;
		if (remoteType == null) {
			return null;
		} else if (DeviceConfig.isBdpRemoteDevice(remoteType) || DeviceConfig.isBdvRemoteDevice(remoteType)) {
			id = R.xml.bd_functions;
		} else if (DeviceConfig.isNetBoxRemoteDevice(remoteType)) {
			id = R.xml.netbox_functions;
		} else if (DeviceConfig.isCoreTvRemoteDevice(remoteType)) {
			id = R.xml.coretv_functions;
		} else if (DeviceConfig.isStrRemoteDevice(remoteType)) {
			id = R.xml.str_functions;
		} else if (DeviceConfig.isBtvRemoteType(remoteType)) {
			id = R.xml.btv_functions;
		} else {
			id = R.xml.demo_functions;
		}

		return mContext.getResources().getXml(id);
	}

	private void checkSupportedFunctions(FunctionList functionList, DeviceRecord device) {
		String rdisPort = device.getRdisPort();
		// freepad is dropped only when the device has no RDIS port and uses RDIS session control.
		if (null == rdisPort || "".equals(rdisPort)) {
			if (device.isRdisSessionControl()) {
				functionList.remove("service:sony.com:mediaremote:freepad");
			}
		}

		if (DeviceConfig.isStrRemoteDevice(device.getRemoteType())
				&& "Zone2".equals(device.getStrZone())) {
			functionList.remove("service:sony.com:mediaremote:simpleremote");
		}

		if (!device.isSupportAction(ActionType.GET_CONTENT_INFORMATION)) {
			functionList.remove("service:sony.com:mediaremote:discinfo");
		}

		// This is checked after the content-information removal. The null check covers a list that
		// has no discinfo entry.
		if (device.isSupportAction(ActionType.GET_HISTORY_LIST)) {
			FunctionItem item = functionList.findItemById("service:sony.com:mediaremote:discinfo");
			if (item != null) {
				item.setTitle(mContext.getString(R.string.IDMR_TEXT_COMMON_DTB_DISC_HISTORY_STRING));
				item.setValue("support_disc_history");
			}
		}

		// catchthrow stays if the device supports either sending or getting a content URL.
		if (!device.isSupportAction(ActionType.SEND_CONTENT_URL)
		        && !device.isSupportAction(ActionType.GET_CONTENT_URL)){
			functionList.remove("service:sony.com:mediaremote:catchthrow");
		}

		if(!device.isBivSupport()){
			functionList.remove("service:sony.com:mediaremote:biv");
		}

		if (!device.isSupportImanual()) {
			functionList.remove("service:sony.com:mediaremote:imanual");
		}

		// Because of short-circuiting, the Activity cast is reached only for BDV devices. It then
		// needs the context to be an Activity.
		if (!DeviceConfig.isBdvRemoteDevice(device.getRemoteType())
				|| !NetworkAudioRemoteConfig.isSupported((Activity) mContext)) {
			functionList.remove("service:sony.com:mediaremote:networkaudioremote");
		}
	}

	/**
	 * A mutable attribute holder, used both for the stored defaults and for each device entry's
	 * copy.
	 */
	private static class FunctionAttributeSet {
		int titleResId;
		int iconResId;
		int priority = 2500;
		String value;
		boolean positionFixed;

		/**
		 * A null argument gives title and icon 0, priority 2500, a null value and not fixed.
		 */
		FunctionAttributeSet(FunctionAttributeSet defaults) {
			if (defaults != null) {
				titleResId = defaults.titleResId;
				iconResId = defaults.iconResId;
				priority = defaults.priority;
				value = defaults.value;
				positionFixed = defaults.positionFixed;
			}
		}
	}
}
