/*
 * Subscription screen that offers three plans and starts a purchase for the chosen one. On
 * creation it binds the plan rows. A VIP goes straight to the member state; anyone else gets a
 * plan query through ConnectivityUtils, and each row appears as its details arrive, with the year
 * row also becoming the default selection. Tapping a row records the plan code and the billing
 * helper's SkuDetails and moves the highlight, and Continue logs the plan and launches the
 * purchase. The purchase callback set in onCreate reports results as toasts and, on success,
 * switches to the member state.
 */
package com.bp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingResult;
import com.bp.util.EventTracker;
import com.bp.util.ConnectivityUtils;
import com.bp.widget.FiveStartLayout;

import live.wallpaper.t910000536.R;

public class BillingActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private LinearLayout monthLayout;
    private RelativeLayout yearLayout;
    private LinearLayout memberLayout;
    private ImageView monthCheck;
    private ImageView yearCheck;
    private ImageView memberCheck;
    /**
     * Distinct codes stored in selectedPlan so Continue can tell which subscription event to log;
     * the initial 0 matches none of them.
     */
    private int monthPlan = 1;
    private int yearPlan = 2;
    private int memberPlan = 3;
    private int selectedPlan = 0;
    /**
     * Handed to the purchase launcher. It stays null until a select method runs, and also if the
     * helper has no details for that plan, in which case Continue does nothing.
     */
    private SkuDetails selectedSku;

    /**
     * All three select methods follow one pattern: they set the plan code and SkuDetails from the
     * billing helper, then give the pressed background and checked box to their own row and clear
     * the other two, so one row looks selected at a time.
     */
    private void selectMember() {
        this.selectedPlan = this.memberPlan;
        this.selectedSku = ConnectivityUtils.getBillingHelper().getMember().getSkuDetails();
        // Resource id 0 removes the background.
        this.monthLayout.setBackgroundResource(0);
        this.yearLayout.setBackgroundResource(0);
        this.memberLayout.setBackgroundResource(R.drawable.bg_billing_pressed);
        this.monthCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
        this.yearCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
        this.memberCheck.setBackgroundResource(R.drawable.checkbox_checked);
    }

    private void selectMonth() {
        this.selectedPlan = this.monthPlan;
        this.selectedSku = ConnectivityUtils.getBillingHelper().getMonth().getSkuDetails();
        this.monthLayout.setBackgroundResource(R.drawable.bg_billing_pressed);
        this.yearLayout.setBackgroundResource(0);
        this.memberLayout.setBackgroundResource(0);
        this.monthCheck.setBackgroundResource(R.drawable.checkbox_checked);
        this.yearCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
        this.memberCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
    }

    private void selectYear() {
        this.selectedPlan = this.yearPlan;
        this.selectedSku = ConnectivityUtils.getBillingHelper().getYear().getSkuDetails();
        this.monthLayout.setBackgroundResource(0);
        this.yearLayout.setBackgroundResource(R.drawable.bg_billing_pressed);
        this.memberLayout.setBackgroundResource(0);
        this.monthCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
        this.yearCheck.setBackgroundResource(R.drawable.checkbox_checked);
        this.memberCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
    }

    private void initViews() {
        this.monthLayout = findViewById(R.id.ll_month);
        this.yearLayout = findViewById(R.id.rl_year);
        this.memberLayout = findViewById(R.id.ll_member);
        this.monthCheck = findViewById(R.id.iv_month);
        this.yearCheck = findViewById(R.id.iv_year);
        this.memberCheck = findViewById(R.id.iv_member);
        ((FiveStartLayout) findViewById(R.id.fsl)).setScore(4.5f);
        // A VIP skips the plan query, so no row is revealed and nothing can be selected.
        if (ConnectivityUtils.isVip()) {
            showMemberState();
            return;
        }
        // Visibility 8 is View.GONE and 0 is View.VISIBLE; non-members have the member notice
        // removed before plans load.
        findViewById(R.id.tv_is_member).setVisibility(8);
        loadSkuDetails();
    }

    /**
     * Shows the member notice and hides Continue and all three plan rows; used at startup for a
     * VIP and again after a successful purchase.
     */
    private void showMemberState() {
        findViewById(R.id.tv_is_member).setVisibility(0);
        findViewById(R.id.btn_continue).setVisibility(8);
        findViewById(R.id.ll_month).setVisibility(8);
        findViewById(R.id.rl_year).setVisibility(8);
        findViewById(R.id.ll_member).setVisibility(8);
    }

    /**
     * Each callback reveals its row only for non-null details, so a plan that is not returned
     * keeps the visibility the layout gives it. Labels join the price from the callback's
     * SkuDetails with the title from the billing helper.
     */
    private void loadSkuDetails() {
        ConnectivityUtils.queryPlans(new ConnectivityUtils.PlanCallback() {
            @Override
            public void onYearLoaded(SkuDetails skuDetails) {
                if (skuDetails != null) {
                    BillingActivity.this.findViewById(R.id.rl_year).setVisibility(0);
                    ((TextView) BillingActivity.this.findViewById(R.id.tv_year)).setText(
                            skuDetails.getPrice() + " / " + ConnectivityUtils.getBillingHelper().getYear().getTitle());
                    // The per-month figure expects a dollar sign before the number: for "$12.00"
                    // the split gives ["", "12.00"], and 12.00 / 12 shows "($1.0 / Month)". A
                    // price without "$" makes index 1 throw, as does an unparsable number, and the
                    // catch then hides the per-month label.
                    float year = 0.0f;
                    try {
                        // yearly price split into a per-month amount
                        year = Float.parseFloat(skuDetails.getPrice().split("\\$")[1]) / 12.0f;
                        ((TextView) BillingActivity.this.findViewById(R.id.tv_year_mouth)).setText("($" + year + " / Month)");
                    } catch (Exception e) {
                        Log.e("BillingActivity", "e = " + e.toString());
                        BillingActivity.this.findViewById(R.id.tv_year_mouth).setVisibility(8);
                    }
                    // Runs whether or not the per-month text worked, making the year plan the
                    // default once its details load.
                    BillingActivity.this.selectYear();
                }
            }

            @Override
            public void onMonthLoaded(SkuDetails skuDetails) {
                if (skuDetails != null) {
                    BillingActivity.this.findViewById(R.id.ll_month).setVisibility(0);
                    ((TextView) BillingActivity.this.findViewById(R.id.tv_month)).setText(
                            skuDetails.getPrice() + " / " + ConnectivityUtils.getBillingHelper().getMonth().getTitle());
                }
            }

            @Override
            public void onMemberLoaded(SkuDetails skuDetails) {
                if (skuDetails != null) {
                    BillingActivity.this.findViewById(R.id.ll_member).setVisibility(0);
                    ((TextView) BillingActivity.this.findViewById(R.id.tv_member)).setText(
                            skuDetails.getPrice() + " / " + ConnectivityUtils.getBillingHelper().getMember().getTitle());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Row clicks only change the selection; nothing is bought until Continue.
        switch (v.getId()) {
            case R.id.ll_member:
                selectMember();
                return;
            case R.id.ll_month:
                selectMonth();
                return;
            case R.id.rl_year:
                selectYear();
                return;
            case R.id.btn_close:
                finish();
                return;
            case R.id.btn_continue:
                // With no SKU selected Continue is ignored; otherwise the analytics event names
                // the chosen plan before the purchase flow is launched.
                if (this.selectedSku != null) {
                    if (this.selectedPlan == this.monthPlan) {
                        EventTracker.logEvent("Billing", "sub_month", "", 0);
                    } else if (this.selectedPlan == this.yearPlan) {
                        EventTracker.logEvent("Billing", "sub_year", "", 0);
                    } else if (this.selectedPlan == this.memberPlan) {
                        EventTracker.logEvent("Billing", "sub_member", "", 0);
                    }
                    // Any non-zero launch code is shown in a toast; a zero code leaves the screen
                    // unchanged.
                    int launchCode = ConnectivityUtils.launchPurchase((Activity) this.context, this.selectedSku);
                    if (launchCode != 0) {
                        Toast.makeText(this.context, "error code = " + launchCode, 0).show();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        // Kept so the purchase launcher and the toasts inside the anonymous callbacks can reach
        // this activity.
        this.context = this;
        initViews();
        // Registered after the views exist, because onSuccess switches them to the member state.
        // Toast duration 0 is Toast.LENGTH_SHORT.
        ConnectivityUtils.setPurchaseCallback(new ConnectivityUtils.PurchaseCallback() {
            @Override
            public void onMessage(String message) {
                Toast.makeText(BillingActivity.this.context, message, 0).show();
            }

            @Override
            public void onCanceled() {
                Toast.makeText(BillingActivity.this.context, "user canceled", 0).show();
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                Toast.makeText(BillingActivity.this.context, "failed", 0).show();
            }

            @Override
            public void onSuccess(BillingResult billingResult) {
                Toast.makeText(BillingActivity.this.context, "success", 0).show();
                BillingActivity.this.showMemberState();
            }
        });
    }
}
