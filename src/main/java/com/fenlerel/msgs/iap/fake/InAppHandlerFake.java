/*
 * Implements the in-app purchase handler against a JSON-over-HTTP service, with results cached in
 * SharedPreferences. A price lookup, a purchase and a purchase-status query each try the cache
 * first and otherwise call the service, then store what comes back. purchaseItem chains three
 * steps. It loads the price on a background AsyncTask, posts a confirmation dialog to the UI
 * thread, and on "Purchase" posts the purchase on another background task. Background failures
 * reach inAppGeneralListener.onException on the UI thread, while failures in UI-posted work are
 * rethrown. Cached prices and purchases expire two minutes after they were written.
 */
package com.fenlerel.msgs.iap.fake;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.fenlerel.msgs.iap.InAppException;
import com.fenlerel.msgs.iap.InAppGeneralListener;
import com.fenlerel.msgs.iap.InAppHandler;
import com.fenlerel.msgs.iap.ItemPriceInfo;
import com.fenlerel.msgs.iap.ItemPurchaseInfo;
import com.fenlerel.msgs.iap.ItemPurchaseResult;
import com.fenlerel.msgs.iap.PriceInfoCallback;
import com.fenlerel.msgs.iap.PurchaseResultCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InAppHandlerFake extends InAppHandler {

	private Activity activity;
	private InAppGeneralListener inAppGeneralListener;
	private FakeService fakeService;
	/**
	 * Handler() binds to the looper of the constructing thread, so the constructor must run on the
	 * UI thread for uiTask to reach it.
	 */
	private Handler uiThreadHandler;

	public InAppHandlerFake(Activity activity, InAppGeneralListener inAppGeneralListener) {
		this.activity = activity;
		this.inAppGeneralListener = inAppGeneralListener;

		fakeService = new FakeService(activity);
		uiThreadHandler = new Handler();
	}

	@Override
	public void purchaseItem(final String itemId, final PurchaseResultCallback listener) {
		// onPriceInfoLoaded is invoked from doInBackground, that is off the UI thread, which is
		// why the dialog is built inside uiTask.
		loadPriceInfo(itemId, new PriceInfoCallback() {

			@Override
			public void onPriceInfoLoaded(final ItemPriceInfo result) {

				uiTask(new Executor() {

					@Override
					public void execute() throws Throwable {
						// Needs the Activity as context, because a dialog cannot be shown from a
						// non-activity context.
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setTitle("Fake purchase");
						builder.setMessage("Fale purchase for " + result.getPrice());
						builder.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The purchase request is network I/O, so it goes back to a
								// background task. onItemPurchaseSuccess is therefore also called
								// off the UI thread, and any exception from the request goes to
								// onException instead.
								networkTask(new Executor() {

									@Override
									public void execute() throws Throwable {
										listener.onItemPurchaseSuccess(fakeService.purchase(itemId));
									}
								});
							}
						});
						// A null listener just dismisses the dialog; the listener gets no callback
						// on cancel.
						builder.setNegativeButton("Cancel", null);

						final AlertDialog alertDialog = builder.create();
						alertDialog.show();
						System.out.println("!");
					}
				});

			}

			@Override
			public void onPriceInfoLoadError(PriceInfoErrorType type, InAppException ex) {
			}
		});
	}

	@Override
	public boolean isAnyPurchased(String[] itemIDs) {
		// Returns false for every input, without consulting the cache or the service.
		return false;
	}

	@Override
	public boolean isAnyPurchasedWithPrefix(String prefix) {
		// Answers from cached purchases only, with no network call; see
		// FakeService.isAnyPurchasedWithPrefix.
		return fakeService.isAnyPurchasedWithPrefix(prefix);
	}

	@Override
	public ItemPurchaseInfo isItemPurchased(String itemId) {
		// Runs on the caller's thread. On a cache miss this includes a blocking HTTP GET, and
		// failures surface as RuntimeException.
		return fakeService.isItemPurchased(itemId);
	}

	@Override
	public void loadPriceInfo(final String itemId, final PriceInfoCallback callback) {
		log("loadPriceInfo", itemId);
		networkTask(new Executor() {

			@Override
			public void execute() throws Throwable {
				log("execute loadPriceInfo", itemId);
				ItemPriceInfo result = fakeService.loadPrice(itemId);
				callback.onPriceInfoLoaded(result);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onCreate(OnInAppHandlerReadyListener listener) {
		if (listener != null) {
			listener.onReady();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	private Context getContext() {
		return activity;
	}

	/**
	 * Runs executor once on an AsyncTask. Any Throwable is kept in error and reported from
	 * onPostExecute, so onException always runs on the UI thread. Success produces no callback
	 * here; the executor must deliver its own result.
	 */
	private void networkTask(final Executor executor) {

		new AsyncTask<Void, Void, Void>() {

			public Throwable error;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					executor.execute();
				} catch (Throwable e) {
					this.error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (this.error != null) {
					inAppGeneralListener.onException(new Exception(this.error));
				}
			}
		}.execute();
	}

	private void uiTask(final Executor executor) {

		// Exceptions are wrapped and rethrown inside the posted Runnable, so they propagate out of
		// the Handler's message dispatch rather than to inAppGeneralListener.
		uiThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					executor.execute();
				} catch (Throwable t) {
					throw new RuntimeException(t);
				}
			}
		});
	}

	/**
	 * Unit of work for networkTask and uiTask; it may throw anything, and each runner decides
	 * where the failure goes.
	 */
	private interface Executor {

		void execute() throws Throwable;
	}

	/**
	 * Joins args with tabs at error level under tag "fakeinapp". For example, log("loadPriceInfo",
	 * "gold") writes "loadPriceInfo\tgold".
	 */
	private static void log(Object... args) {
		StringBuilder sb = new StringBuilder();
		for(Object o : args) {
			sb.append(sb.length() == 0 ? "" : "\t").append(String.valueOf(o));
		}
		Log.e("fakeinapp", sb.toString());
	}

	public static final String FAKE_SERVICE_ENTRY_POINT = "http://203.0.113.10:8080/inapp/api.jsp";
	/**
	 * 1000 * 60 * 2 = 120000 ms, so a cached purchase is usable for two minutes after it was
	 * written.
	 */
	public static final long EXPIRATION_PURCHASE_PERIOD = 1000 * 60 * 2;
	public static final long EXPIRATION_PRICE_PERIOD = 1000 * 60 * 2;

	/**
	 * Keeps prices and purchases in one private SharedPreferences file named after this class.
	 * Keys are "price-" or "purchase-" plus the item id, and each value is JSON stamped with its
	 * write time.
	 */
	private static class FakePurchaseHistoryCache {

		private Context context;

		private FakePurchaseHistoryCache(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}

		private ItemPurchaseInfo purchaseFromCache(String itemId) throws Throwable {

			String json = preferences().getString(purchaseKey(itemId), null);
			return json2purchase(json);
		}

		private void save(ItemPurchaseResult itemPurchaseResult) throws Throwable {

			ItemPurchaseInfo purchaseInfo = result2info(itemPurchaseResult);
			save(purchaseInfo);
		}

		private void save(ItemPurchaseInfo purchaseInfo) throws Throwable {

			// commit() writes synchronously, so the entry is readable as soon as save returns.
			preferences().edit().putString(purchaseKey(purchaseInfo), purchase2json(purchaseInfo)).commit();
		}

		private ItemPriceInfo priceFromCache(String itemId) throws Throwable {

			return json2price(preferences().getString(priceKey(itemId), null));
		}

		private void save(ItemPriceInfo priceInfo) throws Throwable {

			preferences().edit().putString(priceKey(priceInfo), price2json(priceInfo)).commit();
		}

		private SharedPreferences preferences() throws Throwable {

			// Both record types share this one file, and only the key prefix tells them apart.
			return getContext().getSharedPreferences(FakePurchaseHistoryCache.class.getName(), Context.MODE_PRIVATE);
		}

		public List<ItemPurchaseInfo> loadAllPurchases() throws Throwable {

			List<ItemPurchaseInfo> result = new ArrayList<ItemPurchaseInfo>();
			// getAll covers price keys too, hence the isPurchaseKey filter below.
			Map<String, ?> data = preferences().getAll();

			for(String key : data.keySet()) {
				if(isPurchaseKey(key)) {
					ItemPurchaseInfo purchaseInfo = json2purchase(String.valueOf(data.get(key)));
					// expired entries come back as null
					if(purchaseInfo != null) {
						result.add(purchaseInfo);
					}
				}
			}

			return result;
		}

		private static ItemPurchaseResult info2result(ItemPurchaseInfo purchaseInfo) {

			ItemPurchaseResult result = new ItemPurchaseResult();
			result.setItemId(purchaseInfo.getItemId());
			result.setPurchased(purchaseInfo.isPurchased());
			result.setPurchaseDate(purchaseInfo.getPurchaseDate());
			result.setPurchaseId(purchaseInfo.getPurchaseId());

			return result;
		}

		private static ItemPurchaseInfo result2info(ItemPurchaseResult purchaseResult) {

			ItemPurchaseInfo result = new ItemPurchaseInfo();
			result.setItemId(purchaseResult.getItemId());
			result.setPurchased(purchaseResult.isPurchased());
			result.setPurchaseDate(purchaseResult.getPurchaseDate());
			result.setPurchaseId(purchaseResult.getPurchaseId());

			return result;
		}

		private static String purchaseKey(ItemPurchaseInfo purchaseInfo) throws Throwable {

			return purchaseKey(purchaseInfo.getItemId());
		}

		private static String purchaseKey(String itemid) throws Throwable {

			// The item "gold" maps to "purchase-gold".
			return "purchase-" + itemid;
		}

		private static String priceKey(ItemPriceInfo priceInfo) throws Throwable {

			return priceKey(priceInfo.getItemId());
		}

		private static String priceKey(String itemid) throws Throwable {

			// The item "gold" maps to "price-gold", so it never collides with the purchase key for
			// the same item.
			return "price-" + itemid;
		}

		public static boolean isPriceKey(String key) {
			return key.startsWith("price-");
		}

		public static boolean isPurchaseKey(String key) {
			return key.startsWith("purchase-");
		}

		private static String price2json(ItemPriceInfo priceInfo) throws Throwable {

			return priceInfo == null ? null : new JSONObject() {

				{
					put("itemid", priceInfo.getItemId());
					put("description", priceInfo.getDescription());
					put("title", priceInfo.getTitle());
					put("iconUrl", priceInfo.getIconUrl());
					put("price", priceInfo.getPrice());
					// "created" is the local time at caching, not a server value, so the
					// two-minute window starts when the entry is saved.
					put("created", System.currentTimeMillis());
				}
			}.toString();
		}

		private static ItemPriceInfo json2price(String json) throws Throwable {

			ItemPriceInfo result = null;

			if(json != null) {
				JSONObject pojo = new JSONObject(json);
				// A missing "created" reads as 0, which is always far beyond the window, so such
				// an entry is treated as expired.
				long created = pojo.optLong("created");
				long now = System.currentTimeMillis();

				// The bound is inclusive. An entry created at t is returned at t + 120000 and is
				// null at t + 120001. A null json, meaning no entry, also yields null.
				if(now - created <= EXPIRATION_PRICE_PERIOD) {
					result = json2price(pojo);
				}
			}

			return result;
		}

		/**
		 * Missing fields become empty strings through optString, never null.
		 */
		public static ItemPriceInfo json2price(JSONObject pojo) {
			ItemPriceInfo result;
			result = new ItemPriceInfo();
			result.setItemId(pojo.optString("itemid"));
			result.setTitle(pojo.optString("title"));
			result.setDescription(pojo.optString("description"));
			result.setIconUrl(pojo.optString("iconUrl"));
			result.setPrice(pojo.optString("price"));
			return result;
		}

		private static String purchase2json(ItemPurchaseInfo purchaseInfo) throws Throwable {

			return purchaseInfo == null ? null : new JSONObject() {

				{
					put("purchased", purchaseInfo.isPurchased());
					put("itemId", purchaseInfo.getItemId());
					put("purchaseId", purchaseInfo.getPurchaseId());
					// Requires a non-null purchase date, or getTime throws.
					put("purchaseDate", purchaseInfo.getPurchaseDate().getTime());
					put("created", System.currentTimeMillis());
				}
			}.toString();
		}

		private static ItemPurchaseInfo json2purchase(String json) throws Throwable {

			ItemPurchaseInfo result = null;

			if(json != null) {
				JSONObject pojo = new JSONObject(json);
				long created = pojo.optLong("created");
				long now = System.currentTimeMillis();

				// Uses the same inclusive two-minute rule as prices, with
				// EXPIRATION_PURCHASE_PERIOD.
				if(now - created <= EXPIRATION_PURCHASE_PERIOD) {
					result = json2purchase(pojo);
				}
			}

			return result;
		}

		private static ItemPurchaseInfo json2purchase(JSONObject pojo) {
			ItemPurchaseInfo result;
			result = new ItemPurchaseInfo();
			result.setItemId(pojo.optString("itemId"));
			result.setPurchaseId(pojo.optString("purchaseId"));
			result.setPurchased(pojo.optBoolean("purchased"));
			// A response without "purchaseDate" gives Date(0), the epoch, instead of failing.
			result.setPurchaseDate(new Date(pojo.optLong("purchaseDate")));
			return result;
		}
	}

	/**
	 * Talks to FAKE_SERVICE_ENTRY_POINT and keeps the cache in step with each answer. It uses a
	 * GET with query parameters for lookups and a form POST for purchases.
	 */
	private class FakeService {

		private HttpClient client;
		private String account;
		private FakePurchaseHistoryCache cache;

		private FakeService(Context context) {

			this.client = new DefaultHttpClient();
			cache = new FakePurchaseHistoryCache(context);

			// Keeps the name of the first account whose type is "com.google", case-insensitive. If
			// there is none, account stays null and is sent as the string "null".
			AccountManager am = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
			for(Account account : am.getAccounts()) {
				if(account.type.equalsIgnoreCase("com.google")) {
					this.account = account.name;
					break;
				}
			}

		}

		public ItemPurchaseResult purchase(String inappid) throws Throwable {

			JSONObject pojo = postJson(param("what", "purchase-item"), param("account", this.account), param("inappid", inappid));
			// The POST response is parsed with the same field names as a cached purchase, then
			// written to the cache before it is returned as a result.
			ItemPurchaseInfo purchaseInfo = FakePurchaseHistoryCache.json2purchase(pojo);
			cache.save(purchaseInfo);
			return FakePurchaseHistoryCache.info2result(purchaseInfo);
		}

		public ItemPurchaseInfo isItemPurchased(String itemId) {

			try {
				ItemPurchaseInfo info = this.cache.purchaseFromCache(itemId);

				if(info == null) {
					JSONObject pojo = getJson(param("what", "purchase-info"), param("inappid", itemId), param("account", this.account));
					info = FakePurchaseHistoryCache.json2purchase(pojo);
					// Whatever the service reports is cached, including purchased=false, so a
					// negative answer is reused for up to two minutes.
					cache.save(info);
				}

				return info;

			} catch (Throwable t) {
				throw new RuntimeException(t);
			}

		}

		public ItemPriceInfo loadPrice(String itemId) throws Throwable {
			ItemPriceInfo priceInfo = cache.priceFromCache(itemId);

			if(priceInfo == null) {
				JSONObject pojo = getJson(param("what", "price-info"), param("inappid", itemId));
				// Price requests carry no account parameter, unlike the purchase queries.
				priceInfo = FakePurchaseHistoryCache.json2price(pojo);
				cache.save(priceInfo);
			}

			return priceInfo;
		}

		public boolean isAnyPurchasedWithPrefix(String prefix) {

			try {
				List<ItemPurchaseInfo> purchases = cache.loadAllPurchases();

				for(ItemPurchaseInfo info : purchases) {
					// Only cache entries still inside the expiry window are seen here. A purchase
					// therefore counts only if it was written to the cache within the last two
					// minutes.
					if(info.getItemId().startsWith(prefix) && info.isPurchased()) {
						return true;
					}
				}
			} catch(Throwable t) {
				throw new RuntimeException(t);
			}

			return false;
		}

		private Param param(String name, Object value) {
			return new Param(name, value);
		}

		private JSONObject getJson(Param... params) throws Throwable {
			return new JSONObject(getString(params));
		}

		private String getString(Param... params) throws Throwable {
			String uri = buildServiceUri(params);
			log(uri);
			HttpGet request = new HttpGet(uri);
			HttpResponse response = client.execute(request);
			String json = EntityUtils.toString(response.getEntity());
			return json;
		}

		private JSONObject postJson(Param... params) throws Throwable {
			return new JSONObject(postString(params));
		}

		private String postString(Param... params) throws Throwable {
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			for(Param param : params) {
				// String.valueOf turns a null value into the text "null".
				list.add(new BasicNameValuePair(param.name, String.valueOf(param.value)));
			}

			HttpPost request = new HttpPost(FAKE_SERVICE_ENTRY_POINT);

			// Sent as an application/x-www-form-urlencoded body in UTF-8.
			request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

			HttpResponse response = client.execute(request);
			String json = EntityUtils.toString(response.getEntity());
			return json;
		}

		private String buildServiceUri(Param... params) {

			String prefix = FAKE_SERVICE_ENTRY_POINT;
			// Appends "?" when missing. For example, what=price-info and inappid=gold give the
			// entry point followed by "?what=price-info&inappid=gold", with URLEncodedUtils
			// joining pairs with "&" and percent-encoding them.
			if(!prefix.endsWith("?")) {
				prefix += "?";
			}
			List<NameValuePair> list = new LinkedList<NameValuePair>();

			for(Param param : params) {
				list.add(new BasicNameValuePair(param.name, String.valueOf(param.value)));
			}

			String parameters = URLEncodedUtils.format(list, "utf-8");
			String uri = prefix + parameters;
			return uri;
		}

		/**
		 * Holds one request parameter name and its value, turned into text only when the request
		 * is built.
		 */
		private class Param {

			private String name;
			private Object value;

			private Param(String name, Object value) {
				this.name = name;
				this.value = value;
			}
		}
	}
}
