/*
 * Shows one vendor's reviews in a vertical list: open() packs the vendor's id and name into the
 * intent, and onCreate reads them back to title the toolbar and to request that vendor's reviews
 * for the current client. The list starts empty and is filled once by the asynchronous response;
 * an empty result shows the empty-text view, while a failed request only shows a toast.
 */
package com.tordeno.android.golfer.vendorratings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.vendorratings.adapters.VendorReviewsAdapter;
import com.tordeno.android.golfer.vendorratings.models.Vendor;
import com.tordeno.android.golfer.vendorratings.models.VendorReview;
import com.tordeno.android.golfer.vendorratings.services.VendorService;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One vendor's reviews: reviewer, date, rating and comment.
 */
public class VendorReviewsActivity extends AppCompatActivity implements ToolbarView.ToolbarViewListener {
    /**
     * Extra keys shared by open() and onCreate; both sides must use the same names.
     */
    private static final String VENDOR_ID = "vendor_id";
    private static final String VENDOR_NAME = "vendor_name";

    /**
     * Needs a non-null vendor, since its fields are read directly; VendorsActivity checks for null
     * before calling.
     */
    public static void open(Context context, Vendor vendor) {
        Intent intent = new Intent(context, VendorReviewsActivity.class);
        intent.putExtra(VENDOR_ID, vendor.vendorId);
        intent.putExtra(VENDOR_NAME, vendor.vendorName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_reviews);

        ToolbarView toolbar = findViewById(R.id.vendor_reviews_toolbar);
        toolbar.setToolbarViewListener(this);
        toolbar.setToolbarTitle(getIntent().getStringExtra(VENDOR_NAME));

        final View emptyTextView = findViewById(R.id.vendor_reviews_empty_text_view);
        RecyclerView recyclerView = findViewById(R.id.vendor_reviews_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        final VendorReviewsAdapter adapter = new VendorReviewsAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // A missing id extra falls back to 0, which is still sent as the vendor id.
        Common.getRetrofit(this).create(VendorService.class)
                .getReviews(Common.getClientID(this), getIntent().getIntExtra(VENDOR_ID, 0))
                .enqueue(new Callback<ArrayList<VendorReview>>() {
                    @Override
                    public void onResponse(Call<ArrayList<VendorReview>> call, Response<ArrayList<VendorReview>> response) {
                        // An error status or missing body goes down the same toast path as a
                        // network failure; t is null then, which onFailure never reads.
                        if (!response.isSuccessful() || response.body() == null) {
                            onFailure(call, null);
                            return;
                        }
                        adapter.refreshList(response.body());
                        // Visibility is only changed here, so after a failure the empty text keeps
                        // its layout state.
                        emptyTextView.setVisibility(response.body().isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<VendorReview>> call, Throwable t) {
                        Toast.makeText(VendorReviewsActivity.this, "Unable to get the reviews at this time.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void leftOptionClicked() {
        // The toolbar's left option closes the screen.
        finish();
    }

    @Override
    public void rightOptionClicked() {
    }
}
