package com.brinerix.android.v2.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.brinerix.android.R;
import com.brinerix.android.activities.BaseActivity;
import com.brinerix.android.adapters.RVClickListener;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.InAppProduct;
import com.brinerix.android.rest.models.requests.PurchaseRequest;
import com.brinerix.android.rest.models.response.StatusResponse;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.adapters.BuyPointAdapterV2;
import com.brinerix.android.v2.utils.bus.UpdateHeaderEvent;
import com.brinerix.appodeal.AppodealInst;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-up dialog. It lists the store products of one currency, and for coins also the free ways
 * to earn them: watching a video and inviting a friend. A store purchase goes through the billing
 * library, and its purchase token is sent to the server, which credits the balance.
 */
public class BuyPointsDialogV2 extends BaseFragmentDialog implements RVClickListener<InAppProduct>,
        BillingProcessor.IBillingHandler, View.OnClickListener
{
    private static final String TAG = BuyPointsDialogV2.class.getSimpleName();

    private final List<InAppProduct> rows = new ArrayList<>();
    private BillingProcessor billingProcessor;
    private BuyPointAdapterV2 adapter;

    /**
     * Call before show. The watch-video row is added when ads are enabled and the invite row when
     * the user has a promo code to share; both give coins, so the real list gets neither.
     */
    public void setInAppsList(List<InAppProduct> list, Integer invite, Integer advertising, boolean adsEnabled, boolean isReal)
    {
        // The adapter keeps this list, so it is refilled, not replaced.
        rows.clear();
        if (!isReal)
        {
            if (adsEnabled && advertising != null)
                rows.add(InAppProduct.newAdvertising(advertising));
            UserData userData = UserStorage.getInstance().getUserData();
            if (invite != null && userData.getPromoCode() != null)
                rows.add(InAppProduct.newInvite(invite));
        }
        if (list != null)
            rows.addAll(list);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The licence key is a placeholder: no purchase passes the library's signature check with it.
        billingProcessor = new BillingProcessor(getContext(), getString(R.string.billing_license_key), this);
    }

    @Override
    protected void initViews(View view)
    {
        view.findViewById(R.id.close).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BuyPointAdapterV2(getContext(), rows, this, billingProcessor);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_buy_points_v2;
    }

    @Override
    public void onClick(View v)
    {
        SoundManager.negativeClick(v);
        dismiss();
    }

    @Override
    public void onCellClick(InAppProduct item)
    {
        SoundManager.positiveClick(getContext());
        if (item.isAdvertising())
        {
            // The ad service's callbacks, set up by the main screen, refresh the balance.
            AppodealInst.getAppodealInst().showVideo();
            dismiss();
        }
        else if (item.isInvite())
        {
            sharePromoCode();
            dismiss();
        }
        else if (!billingProcessor.purchase(getActivity(), item.getStoreId()))
        {
            // The store is not available or not ready.
            ((BaseActivity) getActivity()).showToastMessage(R.string.something_went_wrong);
        }
    }

    private void sharePromoCode()
    {
        // The same text as the invite on the profile screen: the promo code and the store link.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String url = Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()).toString();
        String share = String.format(getString(R.string.share_promo), UserStorage.getInstance().getUserData().getPromoCode().getCode(), url);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
        startActivity(sharingIntent);
    }

    /**
     * The store reports a purchase: its token goes to the server, which credits the balance. Once
     * the server accepts it the product is consumed, so it can be bought again.
     */
    @Override
    public void onProductPurchased(final String productId, TransactionDetails details)
    {
        InAppProduct product = findProduct(productId);
        if (product == null)
            return;
        PurchaseRequest request = new PurchaseRequest(details.purchaseInfo.purchaseData.purchaseToken, product.getId());
        enqueue(getClient().buyProduct(request), new RestFactory.CallbackResponse<StatusResponse>()
        {
            @Override
            public void result(StatusResponse data)
            {
                cancelDialog();
                if (data.isSuccess())
                {
                    billingProcessor.consumePurchase(productId);
                    EventBus.getDefault().post(new UpdateHeaderEvent());
                    dismiss();
                }
            }
        }, getActivity());
    }

    private InAppProduct findProduct(String storeId)
    {
        for (InAppProduct product : rows)
        {
            if (storeId.equals(product.getStoreId()))
                return product;
        }
        return null;
    }

    @Override
    public void onBillingInitialized()
    {
        // The store prices can be read now.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPurchaseHistoryRestored()
    {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        Log.d(TAG, "onBillingError: " + errorCode, error);
    }

    /**
     * The store's purchase screen answers to the activity: the host forwards that result here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy()
    {
        billingProcessor.release();
        super.onDestroy();
    }
}
