/*
 * Connects a Unity game to the Commplatform payment SDK. Unity sends JSON text to
 * unity2commplatform, which reads its "command" field and hands off to the init, pay,
 * pending-order query, order-delete or exit handlers. Replies go back as JSON strings through the
 * commplatform2unity overloads. Init must succeed and the SKU list must arrive before a pay
 * request is accepted, because PayHandle checks isInitSuccessed and m_SkuDetails. Each payment is
 * written to PaymentTableAdapter before the SDK call and is deleted on failure, on cancel or after
 * certain lookup results, so the rows left behind are the orders that queryorder rechecks.
 */
package com.calnotor.arflyfight;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.hw.complatform.database.PaymentTableAdapter;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.Commplatform;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.OrderInfo;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.SkuDetail;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity
{
    protected static final String TAG = "ARFLYFIGHT";

    /**
     * Every Log call in this class is gated on this flag. It stays false until an init message
     * sets it from "debugflag", so nothing is logged before that, including a failed parse of the
     * init message's earlier keys.
     */
    private boolean debugFlag = false;

    /**
     * Set only by a successful getSkuDetails callback and null until then. PayHandle refuses to
     * pay while it is null, and a later failed fetch keeps the earlier list.
     */
    protected List<SkuDetail> m_SkuDetails;

    private AppInfo appInfo;

    /**
     * Set true once a pay request passes the init check. Cleared by the pay result callback or
     * when uniPayExt2 returns nonzero.
     */
    private Boolean isPaying = false;

    /**
     * Set true only by the Init callback with code 0 and never reset.
     */
    private boolean isInitSuccessed = false;

    /**
     * Context passed to PaymentTableAdapter and the SDK. It is assigned in onCreate, so it is null
     * before that.
     */
    private Context mainActivity;
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        mainActivity = this;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Commplatform.getInstance().destroy();
	}

	@Override  
    public void onResume() 
    { 
        super.onResume();
        if (debugFlag) Log.d(TAG, "onResume()");
    }

    /**
     * Builds AppInfo from the "appid", "appkey" and "debugflag" keys of the init message, then
     * starts SDK init. A missing or mistyped key returns before Init is called and leaves
     * isInitSuccessed false.
     */
    private void InitHandle(JSONObject jo)
    {
        appInfo = new AppInfo();
        try 
        {
            int appid = jo.getInt("appid");
            String appkey = jo.getString("appkey");
            debugFlag = jo.getBoolean("debugflag");
            appInfo.setAppId(appid);
            appInfo.setAppKey(appkey);
            appInfo.setCtx(this);
            appInfo.setVersionCheckStatus(0);
        } 
        catch (JSONException e) 
        {
            if (debugFlag) Log.e(TAG, "onCharacteristicChanged: json exception: " + e);
            return;
        }
        
        Commplatform.getInstance().Init(0, appInfo, new CallbackListener<Integer>() {
			@Override
			public void callback(int result, Integer data) {
				// Code 0 marks init done and chains straight into the SKU fetch, so the product
				// list can only arrive after init. -9990 closes the activity. -9991 only logs, so
				// init stays unfinished and pay keeps answering noinit. Any other code is ignored.
				switch(result){
				case 0: {
					isInitSuccessed = true;
					GetSkuDetails();
					break;
				}
				case -9990:
					if (debugFlag) Log.e(TAG, "\u521d\u59cb\u5316\u5931\u8d25\uff0cCOM_PLATFORM_ERROR_FORCE_CLOSE");
					finish();
					break;
				case -9991:
					if (debugFlag) Log.e(TAG, "\u521d\u59cb\u5316\u5931\u8d25\uff0cCOM_PLATFORM_ERROR_ONLINE_CHECK_FAILURE");
					break;
				}
			}
        });
    }

    /**
     * Asks the SDK again about each payment row still stored locally, passing along the row's
     * note. Each lookup runs through checkPay's asynchronous callback, so replies reach Unity one
     * by one and not in a fixed order.
     */
    private void QueryOrderHnadle()
    {
        ArrayList<Payment> payments= PaymentTableAdapter.query(mainActivity);
        if (debugFlag) Log.e(TAG, "\u67e5\u8be2\u6f0f\u5355\u60c5\u51b5.\u6570\u91cf\uff1a" + payments.size());
        if(payments!=null && payments.size()>0)
        {
        	for(Payment payment : payments){
        		QueryPayment queryPayment=new QueryPayment();
        		queryPayment.setTradeNo(payment.getTradeNo());
        		queryPayment.setThirdAppId(payment.getThirdAppId());
                if (debugFlag) Log.e(TAG, "TradeNo:" + queryPayment.getTradeNo() + " ThirdAppId:" + queryPayment.getThirdAppId());
        		checkPay(queryPayment,payment.getNote());
        	}
        }
    }
    
	/**
	 * On code 0 it sends a "querypayback" message to Unity and then deletes the row. Codes -19032,
	 * -18003 and -10 delete the row without telling Unity. Any other code keeps the row, so the
	 * next queryorder checks it again.
	 */
	private void checkPay(final QueryPayment queryPayment,final String note){
        Commplatform.getInstance().queryPayment(queryPayment, MainActivity.this, new CallbackListener<PaymentState>() {
            @Override
            public void callback(int code, PaymentState paymentState) {
                if (debugFlag) Log.e(TAG, "\u6f0f\u5355\u67e5\u8be2\u8fd4\u56de:" + code+ " " + queryPayment.getTradeNo());
            	if (code == 0)
                {
            		if (debugFlag) Log.e(TAG, "\u6f0f\u5355\u67e5\u8be2\u8fd4\u56de:"+paymentState.getTradeNo());
            		String order = queryPayment.getTradeNo();
            		// Read before the delete below, because the product id comes only from the
            		// stored row.
            		Payment payment = PaymentTableAdapter.queryByOrderId(mainActivity, order);
                    try 
                    {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("command", "querypayback");
                        jsonObject.put("result", code);
                        jsonObject.put("productid", payment.getProductId());
                        jsonObject.put("tradeno", order);
                        jsonObject.put("note", note);
            			commplatform2unity(jsonObject);
                    } 
                    catch (JSONException e) 
                    {
                        if (debugFlag) Log.e(TAG, "onCharacteristicChanged: json exception: " + e);
                    }

            		PaymentTableAdapter.deleteByOrderId(mainActivity, order);
            	}else if(code == -19032){
            		PaymentTableAdapter.deleteByOrderId(mainActivity,queryPayment.getTradeNo());
            	}else if(code == -18003){
            		PaymentTableAdapter.deleteByOrderId(mainActivity,queryPayment.getTradeNo());
            	}else if(code == -10){
            		PaymentTableAdapter.deleteByOrderId(mainActivity,queryPayment.getTradeNo());
            	}
            }
        });		
	}

	/**
	 * Always replies to Unity with a "getskudetails" message whose "skudetails" array holds a
	 * productid and price for each SKU. On a failed fetch it sends the previously held list, or an
	 * empty array if there is none.
	 */
	private void GetSkuDetails()
	{
        Commplatform.getInstance().getSkuDetails(MainActivity.this, new CallbackListener<List<SkuDetail>>()
        {
			@Override
			public void callback(int code, final List<SkuDetail> skuDetails) {
				if (code == 0 && skuDetails != null)
				{
					m_SkuDetails = skuDetails;
				}
				else
				{
                    if (debugFlag) Log.i(TAG, "Get SkuDetails Failure:" + code);
				}

                try 
                {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // Before any list is held, Unity gets an empty one
                    for (SkuDetail skuDetail : m_SkuDetails != null ? m_SkuDetails : new ArrayList<SkuDetail>())
                    {
                        JSONObject jsonObjectSKU = new JSONObject();
                        jsonObjectSKU.put("productid", skuDetail.productId);
                        jsonObjectSKU.put("price", skuDetail.price);
                        jsonArray.put(jsonObjectSKU);
                        if (debugFlag) Log.e(TAG, skuDetail.title + "," + skuDetail.productId + "," + skuDetail.price + "," + skuDetail.description + "," 
                        					+ skuDetail.price_currency_code + "," + skuDetail.price_amount);
                    }
                    jsonObject.put("skudetails", jsonArray);
                    // This overload writes the "command" key into the same object before sending
                    // it.
                    commplatform2unity("getskudetails", jsonObject);
                } 
                catch (JSONException e) 
                {
                    if (debugFlag) Log.e(TAG, "onCharacteristicChanged: json exception: " + e);
                }
			}
        });		
	}
	
    /**
     * Unity gets an "errorback" with msg "noinit" when init or the SKU list is missing, or
     * "noproduct" when the productid is not in the list. Otherwise the payment is stored and
     * started. A "payback" comes from the result callback, or at once with result 1 when
     * uniPayExt2 returns nonzero.
     */
    private void PayHandle(JSONObject jo)
    {
        try 
        {
            if (isInitSuccessed == false || m_SkuDetails == null)
            {
                if (debugFlag) Log.i(TAG, "\u6ca1\u6709\u5546\u54c1\u5217\u8868,\u8bf7\u5148\u521d\u59cb\u5316SDK");
                try 
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("command", "errorback");
                    jsonObject.put("msg", "noinit");
                    commplatform2unity(jsonObject);
                } 
                catch (JSONException e) 
                {
                    if (debugFlag) Log.e(TAG, "onCharacteristicChanged: json exception: " + e);
                }
                return;
            }

            final String productId = jo.getString("productid");
            final String note = jo.getString("note");
            isPaying = true;

            SkuDetail sku = null;
            // The first SKU whose productId equals the request's is used. The title, amount,
            // currency and description sent to the SDK come from that SKU, not from Unity.
            for (SkuDetail skuDetail : m_SkuDetails)
            {
                if (skuDetail.productId.equals(productId))
                {
                    sku = skuDetail;
                    break;
                }
            }
            if (sku == null)
            {
                if (debugFlag) Log.i(TAG, "SDK\u4e2d\u4e0d\u5b58\u5728\u5546\u54c1" + productId);
                try 
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("command", "errorback");
                    jsonObject.put("msg", "noproduct");
                    commplatform2unity(jsonObject);
                } 
                catch (JSONException e) 
                {
                    if (debugFlag) Log.e(TAG, "onCharacteristicChanged: json exception: " + e);
                }
                return;
            }
            
            Payment m_Payment = new Payment();
            // tradeno is read only here, after the product check. A request without it throws, and
            // the outer catch drops it with no reply to Unity.
            m_Payment.setTradeNo(jo.getString("tradeno"));
            m_Payment.setProductId(productId);        
            m_Payment.setSubject(sku.title);
            m_Payment.setAmount(sku.price_amount);
            m_Payment.setNote(note);
            m_Payment.setCurrency(sku.price_currency_code);
            m_Payment.setDesc(sku.description);
            // The numeric appid as decimal text, for example appid 123 becomes "123". checkPay
            // later sends it back to the SDK with the trade number.
            m_Payment.setThirdAppId(Integer.toString(appInfo.getAppId()));
            final String order = m_Payment.getTradeNo();
            // Stored before the SDK call, so an order whose result never comes back is still found
            // by queryorder.
            PaymentTableAdapter.insert(this, m_Payment);

			int ret = Commplatform.getInstance().uniPayExt2(m_Payment, MainActivity.this,
					new CallbackListener<OrderInfo>() {
						@Override
						public void callback(int code, OrderInfo data) {
							if (debugFlag) Log.d(TAG, "OrderInfo code=" + code);
						}
					},
					new CallbackListener<PayResult>() {
						@Override
						public void callback(int code, PayResult data) {
							isPaying = false;
							// Success keeps the row, so queryorder can confirm it and checkPay or
							// a Unity deleteorder can remove it. -18003 and -18004 remove the row,
							// and unknown codes keep it for a recheck. In every case Unity then
							// gets the raw code in "payback".
							if (code == 0) {
								// 购买成功
								if (debugFlag) Log.i(TAG, "COM_PLATFORM_SUCCESS,\u5148\u4e0d\u5220\u9664\u3002\u7528\u4e8e\u68c0\u67e5\u6f0f\u5355");
							} else if (code == -18003) {
								// 购买失败
								if (debugFlag) Log.i(TAG, "COM_PLATFORM_ERROR_PAY_FAILURE");
								PaymentTableAdapter.deleteByOrderId(mainActivity, order);
							} else if (code == -18004) {
								if (debugFlag) Log.i(TAG, "COM_PLATFORM_ERROR_PAY_CANCEL");
								PaymentTableAdapter.deleteByOrderId(mainActivity, order);
							} else {
								if (debugFlag) Log.i(TAG, "COM_PLATFORM_ERROR_UNKNOWN");
							}
                            try 
                            {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("command", "payback");
                                jsonObject.put("result", code);
                                jsonObject.put("productid", productId);
                                jsonObject.put("tradeno", order);
                                jsonObject.put("note", note);
                    			commplatform2unity(jsonObject);
                            } 
                            catch (JSONException e) 
                            {
                                if (debugFlag) Log.e(TAG, "onCharacteristicChanged: json exception: " + e);
                            }
						}
					});
			// A nonzero return means the SDK did not accept the payment. The row is removed and
			// Unity gets result 1 instead of ret.
			if (ret != 0) {
                isPaying = false;
				PaymentTableAdapter.deleteByOrderId(mainActivity, order);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "payback");
                jsonObject.put("result", 1);
                jsonObject.put("productid", productId);
                jsonObject.put("tradeno", order);
                jsonObject.put("note", note);
    			commplatform2unity(jsonObject);
			}
        } 
        catch (JSONException e) 
        {
            if (debugFlag) Log.e(TAG, "onCharacteristicChanged: json exception: " + e);
        }
    }
    
	/**
	 * Reads the stored rows only to log how many there are, then hands control to the SDK's
	 * resume-or-exit flow. The first listener is the continue path and only logs. The second
	 * finishes the activity and ends the process.
	 */
	private void GameExit()
	{
        ArrayList<Payment> payments = PaymentTableAdapter.query(mainActivity);
        if (debugFlag) Log.e(TAG, "\u9000\u51fa\u524d\u67e5\u8be2\u6f0f\u5355\u60c5\u51b5.\u6570\u91cf\uff1a" + payments.size());
        
        Commplatform.getInstance().gameResumeOrExit(mainActivity, new CallbackListener<Integer>() {
            @Override
            public void callback(int code, Integer arg) {
                if (debugFlag) Log.e(TAG, "\u7528\u6237\u53d6\u6d88\u9000\u51fa\uff0c\u7ee7\u7eed\u6e38\u620f");
            }
        }, new CallbackListener<Integer>() {
            @Override
            public void callback(int code, Integer arg) {
                finish();
                // Ends the whole process right after finish is requested, not just the activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
	}
	
    /**
     * Parses msg as JSON and acts on "command". Unknown commands are ignored. Any exception, such
     * as malformed JSON or a missing key, is caught and only logged in debug mode. For example,
     * {"command":"deleteorder","tradeno":"T1"} deletes the stored row for T1.
     */
    public void unity2commplatform(String msg) 
    {
        if (debugFlag) Log.i(TAG, "unity2commplatform: " + msg);
        try 
        {
            JSONObject jo = new JSONObject(msg);
            String command = jo.getString("command");
            if (debugFlag) Log.i(TAG, "unity2commplatform: command = " + command);
            switch(command)
            {
                case "init":
                	InitHandle(jo);
                	break;
                case "pay":
                	PayHandle(jo);
                	break;
                case "queryorder":
                	QueryOrderHnadle();
                	break;
                case "deleteorder":
                	// Removes the stored row, so later queryorder calls no longer look up this
                	// trade number.
                	String order = jo.getString("tradeno");
                	if (debugFlag) Log.i(TAG, "\u6f0f\u5355\u68c0\u67e5\u5b8c\u6210\uff0c\u5220\u9664" + order);
                	PaymentTableAdapter.deleteByOrderId(mainActivity, order);
                	break;
                case "exit":
                	GameExit();
                	break;
            }
        } 
        catch (Exception e) 
        {
            if (debugFlag) Log.e(TAG, "unity2commplatform: " + e);
        }
    }

    private void commplatform2unity(JSONObject jo) throws JSONException 
    {
        commplatform2unity(jo.toString());
    }

    /**
     * Every outgoing message ends here. It is delivered to the Unity object "commplatform" through
     * its handleCommPlatformMsg method.
     */
    private void commplatform2unity(String msg) throws JSONException 
    {
        if (debugFlag) Log.e(TAG, "commplatform2unity: msg: " + msg);
        UnityPlayer.UnitySendMessage("commplatform", "handleCommPlatformMsg", msg);
    }

    private void commplatform2unity(String command, JSONObject jo) throws JSONException 
    {
        // Adds or overwrites "command" in the caller's object instead of building a copy.
        jo.put("command", command);
        commplatform2unity(jo);
    }
}
