/*
 * Searches a menu for items and shows the matches in a list, and passes a tapped match to the
 * hosting activity. The menu comes from the fragment arguments in onCreate, and the views and the
 * keyboard service are set up in onViewCreated. Each press of the search key runs a new search,
 * which replaces both mItems and the list adapter. Clicks read from mItems, so a click is handled
 * only once a search has filled it.
 */
package com.tordeno.android.golfer.fnb.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.adapter.FNBItemAdapter;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.widget.EditTextField;

import java.util.ArrayList;

public class FNBSearchFragment extends Fragment implements TextView.OnEditorActionListener, FNBItemAdapter.MenuItemClickListener {

    private EditTextField mSearchEditText;
    private InputMethodManager mInputMethodManager;
    private RecyclerView mRecyclerView;
    private LinearLayout mEmptyContainerView;
    private TextView mEmptyMessageTextView;
    private FNBMenu mMenu;
    // Holds the current searched for items
    private ArrayList<FNBItem> mItems;
    /**
     * Set in onAttach only when the host implements the listener interface, and cleared in
     * onDetach.
     */
    private FNBMenuFragment.FNBMenuListener mListener;

    /**
     * The same key string as the menu fragment's argument key, so both fragments store their menu
     * under one name.
     */
    private static final String MENU = "fnbmenu";


    public FNBSearchFragment() { }

    /**
     * The menu goes into the arguments bundle rather than a field, so the fragment can read it
     * again when it is recreated.
     */
    public static FNBSearchFragment newInstance(FNBMenu menu) {

        FNBSearchFragment fragment = new FNBSearchFragment();
        Bundle args = new Bundle();
        args.putParcelable(MENU, menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMenu = getArguments().getParcelable(MENU);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fnb_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        mSearchEditText = view.findViewById(R.id.fnb_search_edittext);
        mSearchEditText.setOnEditorActionListener(this);
        mRecyclerView = view.findViewById(R.id.fnb_search_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mEmptyContainerView = view.findViewById(R.id.fnb_search_empty_result_container);
        mEmptyMessageTextView = view.findViewById(R.id.fnb_search_empty_result_message_textview);
        // Fetched here because hideKeyboard needs it, so editor actions work only after the view
        // exists.
        mInputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        if (context instanceof FNBMenuFragment.FNBMenuListener) {
            mListener = (FNBMenuFragment.FNBMenuListener)context;
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        mListener = null;
    }

    private void hideKeyboard() {
        mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        // Other editor actions return false, which leaves them to the text field's default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            hideKeyboard();
            // The query is the field's text as typed. A copy is kept so that click positions line
            // up with the list the user sees.
            mItems = new ArrayList<>(mMenu.searchItems(textView.getText().toString(), false));
            if (mItems.size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyContainerView.setVisibility(View.GONE);
                // A new adapter is built for each search. With 3 matches, rows 0 to 2 map to
                // mItems indices 0 to 2, so the click position indexes mItems directly.
                FNBItemAdapter adapter = new FNBItemAdapter(getContext(), new ArrayList<Object>(mItems), mMenu, this);
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // Show no results
                mRecyclerView.setVisibility(View.GONE);
                mEmptyContainerView.setVisibility(View.VISIBLE);
                mEmptyMessageTextView.setText(getContext().getString(R.string.fnb_search_error));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onMenuItemClicked(View view, int position) {

        // Skips clicks that come before any search has run, or after a search that found nothing.
        if (mItems != null && mItems.size() > 0) {
            mListener.onMenuItemClicked(mItems.get(position));
        }
    }
}
