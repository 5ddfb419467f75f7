/*
 * Handles broadcasts from the push SDK, chosen by the integer action extra. It logs payload data
 * and cell binding status. On receiving a client id it stores the id in the static cid and posts
 * it to the server. On the very first client id, tracked by the isfirst flag in the config
 * preferences, it also starts a clear request before the save request; both tasks read cid when
 * they run.
 */
package com.selvotro.carbreakrule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 接收个推(iGexin)推送过来的消息.
 */
public class GexinSdkMsgReceiver extends BroadcastReceiver {
	/**
	 * Static so both tasks read the latest id; empty until the client id action arrives.
	 */
	public static String cid = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GexinSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		// Unknown actions fall through to default and are ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传(payload)数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// Decoded with the platform default charset and only logged.
				String data = new String(payload);
				Log.d("GexinSdkDemo", "Got Payload:" + data);
			}
			break;

		case 10004:
			String cell = bundle.getString("cell");
			Log.d("GexinSdkDemo", "BIND_CELL_STATUS:" + cell);
			break;

		case 10002:
			// 获取ClientID(CID)，并上传到服务器
			cid = bundle.getString("clientid");
			SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			boolean isfirst = sp.getBoolean("isfirst", true);
			// The flag is committed before the clear task starts, so later client ids skip the
			// clear and only save.
			if (isfirst) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isfirst", false);
				editor.commit();
				new cleartokenTask().execute();
			}
			Log.i("~~~", cid);
			new SavetokenTask().execute();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the client id as the token. The response and any exception are ignored, so a failure
	 * leaves no trace; the client's connections are shut down after the post.
	 */
	class SavetokenTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(
						"http://client.weizhang.example/user/token_no_name");
				List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				list.add(new BasicNameValuePair("project", "1"));
				list.add(new BasicNameValuePair("device", "2"));
				list.add(new BasicNameValuePair("token", cid));
				post.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
				client.execute(post);
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * Same form fields as SavetokenTask but sent to the clear endpoint; the response and failures
	 * are ignored likewise.
	 */
	class cleartokenTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(
						"http://client.weizhang.example/user/wz_push_clear");
				List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				list.add(new BasicNameValuePair("project", "1"));
				list.add(new BasicNameValuePair("device", "2"));
				list.add(new BasicNameValuePair("token", cid));
				post.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
				client.execute(post);
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
			return null;
		}
	}

}
