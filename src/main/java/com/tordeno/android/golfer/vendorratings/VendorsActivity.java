/*
 * Lists the club's vendors under sticky category headers and opens a vendor's reviews on tap.
 * onCreate sets up an empty adapter, which the sticky-header decoration also reads, then fetches
 * the vendors; sectioned() turns the flat response into a mixed list of header strings and Vendor
 * rows that replaces the adapter's contents. Failures show a toast and leave the list as it was.
 */
package com.tordeno.android.golfer.vendorratings;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.vendorratings.adapters.VendorsAdapter;
import com.tordeno.android.golfer.vendorratings.models.Vendor;
import com.tordeno.android.golfer.vendorratings.services.VendorService;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.StickyHeaderItemDecoration;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The club's vendors in sections by category, with sticky section headers. Tapping a vendor opens
 * its reviews.
 */
public class VendorsActivity extends AppCompatActivity implements ToolbarView.ToolbarViewListener, VendorsAdapter.VendorClickListener {

    private VendorsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mEmptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendors);

        ToolbarView toolbar = findViewById(R.id.vendors_toolbar);
        toolbar.setToolbarViewListener(this);
        toolbar.setToolbarTitle(getIntent().getStringExtra("title"));

        mEmptyTextView = findViewById(R.id.vendors_empty_text_view);
        mRecyclerView = findViewById(R.id.vendors_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new VendorsAdapter(this, new ArrayList<>(), this);
        mRecyclerView.setAdapter(mAdapter);
        // Added after setAdapter and handed the same adapter instance that refreshList updates
        // later.
        mRecyclerView.addItemDecoration(new StickyHeaderItemDecoration(mRecyclerView, mAdapter));

        Common.getRetrofit(this).create(VendorService.class).getVendors(Common.getClientID(this)).enqueue(new Callback<ArrayList<Vendor>>() {
            @Override
            public void onResponse(Call<ArrayList<Vendor>> call, Response<ArrayList<Vendor>> response) {
                // An error status or missing body takes the toast path; the null Throwable is
                // never read.
                if (!response.isSuccessful() || response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                // Header strings count as items, so the empty text shows only when no vendor came
                // back at all.
                ArrayList<Object> items = sectioned(response.body());
                mAdapter.refreshList(items);
                mEmptyTextView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Vendor>> call, Throwable t) {
                Toast.makeText(VendorsActivity.this, "Unable to get the vendors at this time.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The vendors grouped by category, in the order the categories first appear: each group is its
     * category's name (a header) followed by its vendors, the last one marked lastVendorInCategory.
     */
    static ArrayList<Object> sectioned(List<Vendor> vendors) {
        // LinkedHashMap keeps categories in first-appearance order. Example: A(Golf), B(Food),
        // C(Golf) gives "Golf", A, C, "Food", B, with C and B marked last.
        Map<String, List<Vendor>> byCategory = new LinkedHashMap<>();
        for (Vendor vendor : vendors) {
            // Vendors whose category Common.isStringValid rejects share one "Other" group.
            String category = Common.isStringValid(vendor.category) ? vendor.category : "Other";
            if (!byCategory.containsKey(category)) {
                byCategory.put(category, new ArrayList<>());
            }
            byCategory.get(category).add(vendor);
        }
        ArrayList<Object> items = new ArrayList<>();
        for (Map.Entry<String, List<Vendor>> category : byCategory.entrySet()) {
            items.add(category.getKey());
            for (Vendor vendor : category.getValue()) {
                // Clearing each flag first means only the final vendor of each group ends up true,
                // even if these objects were marked by an earlier call.
                vendor.lastVendorInCategory = false;
                items.add(vendor);
            }
            // A group exists only once a vendor was added to it, so its list is never empty and
            // size() - 1 is at least 0.
            category.getValue().get(category.getValue().size() - 1).lastVendorInCategory = true;
        }
        return items;
    }

    @Override
    public void onVendorClicked(Vendor vendor) {
        // Null clicks are ignored, because open() reads the vendor's fields.
        if (vendor != null) {
            VendorReviewsActivity.open(this, vendor);
        }
    }

    @Override
    public void leftOptionClicked() {
        finish();
    }

    @Override
    public void rightOptionClicked() {
    }
}
