package ctrip.android.pay.view;

import android.util.Log;
import android.util.Xml;

import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class PullCtripXML {

	
	/**
	 * Reads the known payment fields from the XML into the given map.
	 * @param xml the XML text
	 * @param valueMap the map that receives the values
	 * @return the given map
	 */
	/**
	 * Reads the QQ wallet pay fields (appId, tokenId, pubAcc, nonce, bargainorId, sig, sign_type)
	 * from the signature XML into the given map, under those names; null when the XML cannot be read.
	 */
	public static HashMap<String, String> getValueMaplToQQWallet(String xml, HashMap<String, String> valueMap) {
		String[] keys = {"appId", "tokenId", "pubAcc", "nonce", "bargainorId", "sig", "sign_type"};
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream((xml == null ? "" : xml).getBytes()), "UTF-8");
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (eventType != XmlPullParser.START_TAG) continue;
				for (String key : keys) {
					if (key.equalsIgnoreCase(parser.getName())) {
						valueMap.put(key, parser.nextText());
						break;
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return valueMap;
	}

	public static HashMap<String, String> getValueMapl(String xml,HashMap<String, String> valueMap) {
		if (StringUtil.emptyOrNull(xml)) {
			xml = "";
		}

		try {
			InputStream is = new ByteArrayInputStream(xml.getBytes());

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if ("OrderID".equalsIgnoreCase(tagName)) {
						valueMap.put("OrderID",parser.nextText());
					}
					else if("PaymentWayID".equalsIgnoreCase(tagName)) {
						valueMap.put("PaymentWayID",parser.nextText());
					}
					else if("Amount".equalsIgnoreCase(tagName)) {
						valueMap.put("Amount",parser.nextText());
					}
					else if("BillNo".equalsIgnoreCase(tagName)) {
						valueMap.put("BillNo",parser.nextText());
					}
					else if("AppId".equalsIgnoreCase(tagName)) {
						valueMap.put("AppId",parser.nextText());
					}
					else if("PartnerId".equalsIgnoreCase(tagName)) {// PartnerId
						valueMap.put("PartnerId",parser.nextText());
					}
					else if("PrepayId".equalsIgnoreCase(tagName)) {// PrepayId
						valueMap.put("PrepayId",parser.nextText());
					}
					else if("NonceStr".equalsIgnoreCase(tagName)) {// NonceStr
						valueMap.put("NonceStr",parser.nextText());
					}
					else if("TimeStamp".equalsIgnoreCase(tagName)) {// TimeStamp
						valueMap.put("TimeStamp",parser.nextText());
					}
					else if("PackageValue".equalsIgnoreCase(tagName)) {// PackageValue
						valueMap.put("PackageValue",parser.nextText());
					}
					else if("Sign".equalsIgnoreCase(tagName)) {// Sign
						valueMap.put("Sign",parser.nextText());
					}
					else if("PayRequestExtend".equalsIgnoreCase(tagName)) {// PayRequestExtend
						valueMap.put("PayRequestExtend",parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}
			is.close();
			return valueMap;
		} catch (Exception e) {
			PayLogUtil.payLogDevTrace("o_pay_wechat_xml2map_error",Log.getStackTraceString(e));
			e.printStackTrace();
			return null;
		}
	}
	
}
