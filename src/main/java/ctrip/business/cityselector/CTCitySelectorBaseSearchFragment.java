/*
 * Shows the city selector's search page: a back button, a search field with a clear button, and a
 * container that hosts a child search fragment. The child's class and settings come from this
 * fragment's arguments. Each text change and each IME search action reaches the child twice, first
 * as the raw string and then as a model that also carries the presenter's current horizontal and
 * vertical selector models. When the hide-on-empty flag is set, the result container stays hidden
 * while the field is empty. A child the child manager already holds under its tag is reused rather
 * than created anew.
 */
package ctrip.business.cityselector;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.InputFilterUtil;
import ctrip.android.cityselector.R;
import ctrip.common.view.CtripBaseFragment;
import ctrip.business.cityselector.custom.CTCitySelectorSearchFragment;
import ctrip.business.cityselector.data.CTCitySelectorSearchTextModel;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import org.json.JSONObject;

public class CTCitySelectorBaseSearchFragment extends CtripBaseFragment{
    public static final String TAG = "CTCitySelectorBaseSearchFragment";

    /**
     * initData reads these from the arguments during onCreate; each stays null when there are no
     * arguments or the key is absent.
     */
    private String mSearchHint = null;
    private Class<?> mSearchFragmentClz = null;
    private String mSearchCrnUrl = null;
    private String mSearchExtension = null;
    private Class<?> mExtraFragmentClz = null;
    private String mExtraCrnUrl = null;

    private LinearLayout mLlRoot;
    private View mClearView;
    private EditText mSearchEt;
    private CTCitySelectorSearchFragment mSearchFragment;
    private ViewGroup mSearchPageContainer;
    private CTCitySelectorPresenter mPresenter;
    /**
     * False by default, and getBoolean also yields false when the argument is absent, in which
     * case checkSearchPageVisible never changes the container.
     */
    private boolean hideSearchPageWhenEmptySearch = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so initView already sees the values taken from the arguments.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_city_selector_search, container, false);
        initView(v);
        return v;
    }

    private void initView(@NonNull View v) {
        CTCitySelectorUtils.setStatusBar(v.findViewById(R.id.city_selector_search_status_bar),getActivity());

        mLlRoot = v.findViewById(R.id.ll_root);
        // Back closes this secondary page, logs the cancel action and broadcasts
        // CitySelectorDidCancelSearch through the event center with an empty JSON object.
        v.findViewById(R.id.city_selector_search_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CTCitySelectorUtils.closeSecondFragment(getView(), getFragmentManager());
                UBTLogUtil.logAction("c_city_select_search_cancel",
                        CTCitySelectorUtils.getLogMap());
                CtripEventCenter.getInstance().sendMessage("CitySelectorDidCancelSearch", new JSONObject());
            }
        });

        mClearView = v.findViewById(R.id.city_selector_search_clear_view);
        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text already fires afterTextChanged, which hides this button and
                // sends the empty text to the child; onClearSearchText is an extra notice on top
                // of that.
                mSearchEt.setText("");
                mSearchFragment.onClearSearchText();
            }
        });

        mSearchEt =v.findViewById(R.id.city_selector_search_et);
        mSearchPageContainer = v.findViewById(R.id.city_selector_search_content_layout);

        InputFilterUtil.addInputFilter(mSearchEt);

        mSearchEt.setHint(mSearchHint);
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed; returning false for any
                // other action keeps the editor's default behaviour.
                boolean isEnterSearch = actionId == EditorInfo.IME_ACTION_SEARCH;
                if (isEnterSearch) {
                    String text = v.getText().toString();
                    mSearchFragment.onSearch(text);
                    final CTCitySelectorSearchTextModel model = new CTCitySelectorSearchTextModel();
                    model.text = text;
                    // The presenter is optional; without one, the two selector models are left
                    // unset on the model.
                    if (mPresenter != null) {
                        model.currentSelectorHorizontalModel = mPresenter.getCurrentSelectorHorizontalModel();
                        model.currentSelectorVerticalModel = mPresenter.getCurrentSelectorVerticalModel();
                    }
                    mSearchFragment.onSearch(model);
                    CTCitySelectorUtils.hideKeyboard(v);
                    return true;

                }

                return false;
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The clear button shows only while the field holds text.
                if (StringUtil.isEmpty(s.toString())) {
                    mClearView.setVisibility(View.GONE);
                } else {
                    mClearView.setVisibility(View.VISIBLE);
                }
                mSearchFragment.onSearchTextChange(text);
                final CTCitySelectorSearchTextModel model = new CTCitySelectorSearchTextModel();
                model.text = text;
                if (mPresenter != null) {
                    model.currentSelectorHorizontalModel = mPresenter.getCurrentSelectorHorizontalModel();
                    model.currentSelectorVerticalModel = mPresenter.getCurrentSelectorVerticalModel();
                }
                mSearchFragment.onSearchTextChange(model);
                // Visibility is rechecked on every change so the result page follows whether the
                // text is empty.
                checkSearchPageVisible();
            }
        });

        // Focus the search field and show the soft keyboard after a short delay
        mSearchEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable fires 500 ms later, when the fragment may already be detached or
                // leaving, so in those cases it returns without taking focus.
                final Context context = getContext();
                if (context == null) {
                    return;
                }
                if (isRemoving()) {
                    return;
                }
                mSearchEt.requestFocus();
                final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.showSoftInput(mSearchEt, 0);
                }
            }
        }, 500);


        // After recreation, the child manager already holds the search child under this tag, so it
        // is reused and its arguments are not rebuilt; the listeners above are still attached to
        // the new views.
        final Object restoredChild = getChildFragmentManager().findFragmentByTag("CTCitySelectorSearchFragment");
        if (restoredChild instanceof CTCitySelectorSearchFragment) {
            mSearchFragment = (CTCitySelectorSearchFragment) restoredChild;
            checkSearchPageVisible();
            return;
        }
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mSearchFragment = CTCitySelectorBaseSearchFragment.createFragment(mSearchFragmentClz);
        // If the class can't be instantiated, the whole secondary page, tagged SECOND_PAGE_TAG in
        // the activity's fragment manager, is removed instead.
        if (mSearchFragment == null) {
            CtripFragmentExchangeController.removeFragment(getActivity().getSupportFragmentManager(), "SECOND_PAGE_TAG");
            return;
        }

        // Only non-empty values are forwarded to the child; the hint and the hide flag stay with
        // this fragment.
        Bundle bundle = new Bundle();
        if (StringUtil.isNotEmpty(mSearchCrnUrl)) {
            bundle.putString("KEY_CRN_URL", mSearchCrnUrl);
        }
        if (StringUtil.isNotEmpty(mSearchExtension)) {
            bundle.putString("KEY_SEARCH_EXTENSION", mSearchExtension);
        }
        if (StringUtil.isNotEmpty(mExtraCrnUrl)) {
            bundle.putString("KEY_EXTRA_CRN_URL", mExtraCrnUrl);
        }
        if (mExtraFragmentClz != null) {
            bundle.putSerializable("KEY_EXTRA_FRAGMENT_CLZ", mExtraFragmentClz);
        }
        // The check runs before the add, so with the flag on and no text the container is already
        // invisible when the child appears.
        checkSearchPageVisible();
        mSearchFragment.setArguments(bundle);
        transaction.add(R.id.city_selector_search_content_layout, mSearchFragment, "CTCitySelectorSearchFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing unless the hide flag is set. Empty text makes the container invisible and the
     * root non-clickable, so the root stops consuming clicks; any text makes the container visible
     * and the root clickable again. Comparing the current visibility first skips repeat calls when
     * nothing changed.
     */
    private void checkSearchPageVisible() {
        if (!hideSearchPageWhenEmptySearch) return;
        if (TextUtils.isEmpty(mSearchEt.getText().toString())) {
            if (mSearchPageContainer.getVisibility() != View.INVISIBLE) {
                mSearchPageContainer.setVisibility(View.INVISIBLE);
                mLlRoot.setClickable(false);
            }
        } else {
            if (mSearchPageContainer.getVisibility() != View.VISIBLE) {
                mSearchPageContainer.setVisibility(View.VISIBLE);
                mLlRoot.setClickable(true);
            }
        }
    }

    /**
     * Uses the class's no-arg constructor and returns null when that fails with an access or
     * instantiation error, such as an abstract class or one with no accessible no-arg constructor.
     */
    private static CTCitySelectorSearchFragment createFragment(final Class<?> clz) {
        try {
            CTCitySelectorSearchFragment fragment = (CTCitySelectorSearchFragment)clz.newInstance();
            return fragment;
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            return null;
        }
    }

    private void initData() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mSearchHint = bundle.getString("KEY_SEARCH_HINT");
            mSearchFragmentClz = (Class<?>)bundle.getSerializable("KEY_FRAGMENT_CLZ");
            mSearchCrnUrl = bundle.getString("KEY_CRN_URL");
            mSearchExtension = bundle.getString("KEY_SEARCH_EXTENSION");
            mExtraFragmentClz = (Class<?>)bundle.getSerializable("KEY_EXTRA_FRAGMENT_CLZ");
            mExtraCrnUrl = bundle.getString("KEY_EXTRA_CRN_URL");
            hideSearchPageWhenEmptySearch = bundle.getBoolean("key_hide_search_page_when_empty_search");
        }
    }

    /**
     * Can be set at any time, since the presenter is read only when a search or a text change
     * happens.
     */
    public void setPresenter(CTCitySelectorPresenter presenter) {
        mPresenter = presenter;
    }


}
