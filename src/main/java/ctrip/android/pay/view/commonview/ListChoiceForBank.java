/*
 * Presents a pick list of card banks or card organizations on top of ListChoiceFragment's hook
 * methods. The constructor sorts the given cards into domestic and organization groups and sets
 * mIsBoth or mForeignCard. The other hooks build on that: they pick the title and top layout, load
 * the lists once into DepositCardSelectUtil under the keys 4180 and 4192, and fill data from one
 * of them. A two-tab header toggles mForeignCard and refreshes the page to swap lists.
 * DebitAdapter renders each row, dimming cards that are switched off or whose payment limit is
 * below the amount still due. processItemClick blocks those same cards and forwards any other
 * choice to the listener.
 */
package ctrip.android.pay.view.commonview;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.R;
import ctrip.android.pay.business.bankcard.adapter.ListChoiceAdapter;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.utils.DepositCardSelectUtil;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.base.ui.tab.CtripTabGroupButton;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ListChoiceForBank extends
		ListChoiceFragment<CreditCardViewItemModel> {
	/**
	 * Only affects the title chosen in initTypeData.
	 */
	private boolean mIsCredit = false;
	private TextView mIsRestrictView;
	/**
	 * When set, the header shows a limit hint, the index layout is hidden and row splitters are
	 * forced on.
	 */
	private boolean mIsRestrict = false;
	private boolean mIsBoth = false;// 是否既有国内的也有国外的
	/**
	 * Starts true only when every card is an organization card; the tab listener later toggles it
	 * to say which list is shown.
	 */
	private boolean mForeignCard = false;// 是否只有国外的
	/**
	 * Guards readDataFromDB so the util is filled only once per instance.
	 */
	private boolean mIsDataReaded = false;// 读完数据库
	/**
	 * Cleared when a limited card is clicked, which hides every check mark on the next render
	 * until a valid click sets it again.
	 */
	private boolean showClicked = true;// 是否显示被选中的记录


	private PaymentCacheBean paymentCacheBean;

	private DepositCardSelectUtil depositCardSelectUtil;
	/**
	 * The caller's list itself is kept and passed to the util, not a copy.
	 */
	private ArrayList<CreditCardViewItemModel> mCards;

	public ListChoiceForBank() {
	}

	/**
	 * 构造函数
	 * 
	 * @param cards
	 * @param checkedCard
	 * @param isCredit
	 */
	@SuppressLint("ValidFragment")
	public ListChoiceForBank(ArrayList<CreditCardViewItemModel> cards,
							 CreditCardViewItemModel checkedCard, boolean isCredit,String actionCodePrefix,
							 boolean isRestrict, PaymentCacheBean paymentCacheBean) {
		// Rows are matched to this model by bank code to draw the check mark; null means nothing
		// is marked.
		currentModel = (checkedCard != null) ? checkedCard.clone() : null;
		mActionCodePrefix = actionCodePrefix;
		mIsCredit = isCredit;
		this.paymentCacheBean = paymentCacheBean;
		mCards = cards;

		boolean isNormal = false;
		boolean isUnion = false;
		// Cards must be non-null. An empty list leaves both flags false, so the domestic-only path
		// is used.
		for (CreditCardViewItemModel bankIdcardInfoModelExt : mCards) {
			if (bankIdcardInfoModelExt.isCardOrganization) {
				isUnion = true;
			} else {
				isNormal = true;
			}
		}
		// Example: one organization card and one other card set mIsBoth; organization cards alone
		// set mForeignCard; other cards alone set neither.
		if (isNormal && isUnion) {
			mIsBoth = true;
		} else if (isUnion && !isNormal) {
			mForeignCard = true;
		}
		this.mIsRestrict = isRestrict;
		depositCardSelectUtil = new DepositCardSelectUtil();
	}
	@Override
	protected void initTypeData() {
		mTitleStr = mIsCredit ? "选择信用卡银行" : "选择储蓄卡银行";
		// An organization-only list overrides the credit or debit title.
		if (mForeignCard) {
			mTitleStr = "选择信用卡标识";
		}
		// Restricted with both groups gives 2, restricted with one group 0, unrestricted with both
		// 4, and unrestricted with one 1. initTopLayout shows the tab only for 2 and 4, that is
		// exactly when mIsBoth.
		if (this.mIsRestrict) {
			if (this.mIsBoth) {
				mTopLayoutType = 2;
			} else {
				mTopLayoutType = 0;
			}
		} else {
			if (this.mIsBoth) {
				mTopLayoutType = 4;
			} else {
				mTopLayoutType = 1;
			}
		}
		mChoiceAdapter = new DebitAdapter();
		mIsNeedDismiss = false;
	}

	@Override
	protected void readDataFromDB() {
		if (mIsDataReaded) {
			return;
		}



		// With both groups, both keys are loaded up front so a tab switch can show either list
		// without reloading.
		if (mIsBoth) {
			depositCardSelectUtil.init(4180, mCards);
			depositCardSelectUtil.init(4192, mCards);
		}
		else if (mForeignCard) {
			depositCardSelectUtil.init(4192, mCards);
		}
		else{
			depositCardSelectUtil.init(4180, mCards);
		}
		mIsDataReaded = true;
	}

	@Override
	protected void initPageData() {
		if (mIsRestrict) {
			mCards.remove("-1");
		}


        // Both lists are cleared first, so calling this again after a tab switch replaces rows
        // instead of appending.
        indexData.clear();
        data.clear();
		// The key is chosen by mForeignCard, which the tab listener flips before refreshing.
		if (!mForeignCard) {// 如果不是显示国外的则显示国内
			data.addAll(depositCardSelectUtil.getDepositCardList(4180));
		} else {
			data.addAll(depositCardSelectUtil.getDepositCardList(4192));
		}



	}

	@Override
	protected void initListLayout() {
		mChoiceAdapter.setData(data);
		mChoiceAdapter.notifyDataSetInvalidated();
	}

	@Override
	protected void processItemClick(CreditCardViewItemModel item) {
		// A switched-off card shows its text as a toast and is not passed to the listener.
		if (item != null && item.isCardSwitch) {
			CommonUtil.showToast(item.cardSwitchTxt);
			return;
		}

		// A zero limit counts as no limit. Example: limit 5000 with 8000 still to pay shows the
		// error dialog and returns; limit 9000 passes. This must match the check in loadData.
		if (item != null && item.maxPayLimitAmount != null
				&& item.maxPayLimitAmount.priceValue != 0
				&& item.maxPayLimitAmount.priceValue<paymentCacheBean.giftCardViewPageModel.getStillNeedToPay().priceValue){
			showClicked = false;
			AlertUtils.showErrorInfo(
					this,
					StringUtil.emptyOrNull(paymentCacheBean.getStringFromTextList("31000101-16"))?
							PayResourcesUtil.INSTANCE.getString(R.string.pay_card_limit_default_info):
							paymentCacheBean.getStringFromTextList("31000101-16").replace("{0}", getString(R.string.pay_rmb)+item.maxPayLimitAmount.getPriceValueForDisplay()),
					PayResourcesUtil.INSTANCE.getString(R.string.pay_choose_bank), "DIALOG_BANK_LIST_CARD_AMOUNT_LIMITED", new CtripDialogHandleEvent() {
						@Override
						public void callBack() {
						}
					});
			return;
		}
		// A valid pick restores check marks before notifying the listener.
		showClicked = true;
		if (listener != null) {
			listener.onChoiceListener(item);
		}

	}

	@Override
	protected void skipSearchPage() {
	}

	@Override
	protected int getPosByTouchIndex(int touchIndex) {
		// Index 0 maps to the top row; other indices are resolved in the list loaded under 4180.
		if (touchIndex == 0) {
			return 0;
		}
		int pos = depositCardSelectUtil.getPosition(4180,touchIndex);
		return pos;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initTopLayout() {

		View tabView = LayoutInflater.from(CtripPayInit.INSTANCE.getApplication()).inflate(R.layout.pay_layout_credit_card_select_tab, null);
		mTabButton = (CtripTabGroupButton) tabView.findViewById(R.id.pay_credit_card_tab_group_button);
		mIsRestrictView = (TextView) tabView.findViewById(R.id.pay_credit_card_is_restrict_layout);

		// The hint text depends on isGurantee, and the side index is hidden while restricted.
		if (mIsRestrict) {// 发卡行受到限制
			if(paymentCacheBean.isGurantee){// 背书
				mIsRestrictView.setText(PayResourcesUtil.INSTANCE.getString(R.string.pay_bank_card_limited_hint_guarantee));
			}else{
				mIsRestrictView.setText(PayResourcesUtil.INSTANCE.getString(R.string.pay_bank_card_limited_hint));
			}
			mIsRestrictView.setVisibility(View.VISIBLE);
			mIndexLayout.setVisibility(View.GONE);
		}

		// Only types 2 and 4 show the tab, so single-group lists have no header tabs.
		if (mTopLayoutType == 1) {
			mTabButton.setVisibility(View.GONE);
		} else if (mTopLayoutType == 2) {
			mTabButton.setVisibility(View.VISIBLE);
		} else if (mTopLayoutType == 4) {
			mTabButton.setVisibility(View.VISIBLE);
		} else {
			mTabButton.setVisibility(View.GONE);
		}
		((RelativeLayout.LayoutParams) mTopLayout.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Tab 0 is the domestic list and tab 1 the foreign one, matching the indices handled by
		// mTabSwitchListener.
		List<String> textList = new ArrayList<String>();
		textList.add("境内信用卡");
		textList.add("境外信用卡");

		mTabButton.setTabItemArrayText(textList);
		mTabButton.setOnTabItemSelectedListener(mTabSwitchListener);
		// Old header content is removed first so repeated calls do not stack tab views.
		mTopLayout.removeAllViews();
		mTopLayout.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mTabButton.setDefaultTab(isLeftSelected ? 0 : 1);
	}

	/**
	 * Clicking the tab already shown does nothing; otherwise isLeftSelected and mForeignCard are
	 * flipped together, and refreshLayout rebuilds the page from the other list.
	 */
	private CtripTabGroupButton.OnTabItemSelectedListener mTabSwitchListener = new CtripTabGroupButton.OnTabItemSelectedListener() {
		@Override
		public void onTabItemClicked(int clickResponseTabIndex) {
			if (clickResponseTabIndex == 0) { //境内卡
				if (!isLeftSelected) { //当前显示的不是境内卡
					isLeftSelected = true;
					mForeignCard = false; //将是否只有国外的设置为false
					refreshLayout(); //刷新页面
				}
			} else if (clickResponseTabIndex == 1) { // 境外卡
				if (isLeftSelected) {
					isLeftSelected = false;
					mForeignCard = true;
					refreshLayout();
				}
			}
		}
	};

	class DebitAdapter extends ListChoiceAdapter<CreditCardViewItemModel> {

		@Override
		public void loadData(ViewHolder holder, int position, View convertView) {
			// Every part of the row is reset first because getView reuses row views, so state from
			// a previous item must not leak.
			if (holder instanceof BankViewHolder) {
				BankViewHolder bankHolder = (BankViewHolder) holder;
				bankHolder.iconView.setVisibility(View.GONE);
				bankHolder.iconView.setAlpha(1f);
				bankHolder.infoTextView.setVisibility(View.GONE);
				bankHolder.choiceImageView.setVisibility(View.GONE);
				bankHolder.tagText.setVisibility(View.GONE);
				bankHolder.splitView.setVisibility(View.GONE);
				bankHolder.tipTextView.setVisibility(View.GONE);
				convertView.setVisibility(View.VISIBLE);
				CreditCardViewItemModel info = data.get(position);

				// Despite its name, this flag is true when the card's limit is non-zero and below
				// the amount still to pay, the same rule processItemClick blocks on.
				boolean isSupportAmount = false;
				if(info.maxPayLimitAmount != null
						&& info.maxPayLimitAmount.priceValue != 0
						&& info.maxPayLimitAmount.priceValue<paymentCacheBean.giftCardViewPageModel.getStillNeedToPay().priceValue){
					isSupportAmount = true;
				}

				bankHolder.infoTextView.setVisibility(View.VISIBLE);
				
				bankHolder.infoTextView.setTextAppearance(convertView.getContext(), R.style.pay_text_20_333333);
				bankHolder.infoTextView.setShadowLayer(0, 0.5f, 0.5f,
						Color.parseColor("#ff000000"));

				convertView
						.setBackgroundResource(R.drawable.common_list_light_gray_bg_state);

				if (position == 0) {
					bankHolder.splitView.setVisibility(View.GONE);
				} else {
					bankHolder.splitView.setVisibility(View.VISIBLE);
				}


				// Restricted or limited rows force the splitter on, except the first row when the
				// tab header is visible.
				if(mIsRestrict ||isSupportAmount){
					bankHolder.splitView.setVisibility(View.VISIBLE);
					if(mTabButton.getVisibility() == View.VISIBLE && position == 0){
						bankHolder.splitView.setVisibility(View.GONE);
					}

				}

				
				// Only organization cards get an icon: UNIONPAY has its own drawable, and the rest
				// go through setIcon.
				if (info.isCardOrganization) {
					if ("UNIONPAY".equals(info.getBankCode())) {
						bankHolder.iconView
								.setImageResource(R.drawable.pay_ico_bank_union);
					} else {
						setIcon(bankHolder.iconView, info.getBankCode());
					}
					bankHolder.iconView.setVisibility(View.VISIBLE);
				} else {
					bankHolder.iconView.setVisibility(View.GONE);
				}


				if(!StringUtil.emptyOrNull(info.activityDesc)){
					bankHolder.tagText.setVisibility(View.VISIBLE);
					bankHolder.tagText.setText(info.activityDesc);
				}else{
					bankHolder.tagText.setVisibility(View.GONE);
				}
					
				bankHolder.infoTextView.setText(info.cardTypeName);


				
				// The check mark needs showClicked, a current model, and equal bank codes.
				if (showClicked &&currentModel != null && info != null
						&& info.getBankCode() != null
						&& info.getBankCode().equals(currentModel.getBankCode())) {
					bankHolder.choiceImageView.setVisibility(View.VISIBLE);
					bankHolder.infoTextView.setTextAppearance(convertView.getContext(),
							R.style.text_15_87CEFF);
				} else {
					bankHolder.choiceImageView.setVisibility(View.GONE);
				
				}
				

				// Limited rows show the limit tip, use the dimmed text style and drop the activity
				// tag.
				if(isSupportAmount){ // 超过支持金额
					bankHolder.tipTextView.setVisibility(View.VISIBLE);
					bankHolder.tipTextView.setText(R.string.pay_meet_card_amount_limit);
					bankHolder.infoTextView.setTextAppearance(convertView.getContext(), R.style.city_select_city_text_3);
					bankHolder.tagText.setVisibility(View.GONE);
				}else{
					bankHolder.tipTextView.setVisibility(View.GONE);
					
					// Reads the check mark's visibility set above, so a selected row keeps its
					// highlight style.
					if(!isShowView(bankHolder.choiceImageView)){
						bankHolder.infoTextView.setTextAppearance(convertView.getContext(), R.style.city_select_city_text_2);
					}
					
				}


				// Only the last row draws the bottom line.
				if(position == data.size()-1){
					bankHolder.vLine_bottom.setVisibility(View.VISIBLE);
				}else if(position != data.size()-1){
					bankHolder.vLine_bottom.setVisibility(View.GONE);
				}
				


				// Runs last so a switched-off card overrides the earlier styling: no check mark,
				// an icon at 0.4 alpha, and a tip with the card's own text or a default.
				if (info.isCardSwitch) {
					bankHolder.choiceImageView.setVisibility(View.GONE);
					bankHolder.iconView.setAlpha(0.4f);
					bankHolder.tagText.setVisibility(View.GONE);
					bankHolder.tipTextView.setVisibility(View.VISIBLE);
					if(TextUtils.isEmpty(info.cardSwitchTxt)){
						bankHolder.tipTextView.setText(R.string.pay_bank_is_maintaining);
					}else{
						bankHolder.tipTextView.setText(info.cardSwitchTxt);
					}

					bankHolder.infoTextView.setTextAppearance(convertView.getContext(), R.style.city_select_city_text_3);
				}
			}
		}
		
		private boolean isShowView(View view){
			if(view == null){
				return false;
			}
			return (view.getVisibility()==View.VISIBLE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BankViewHolder holder;
			// The layout is inflated once per row view and its holder cached in the tag; recycled
			// views take the holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(CtripPayInit.INSTANCE.getApplication())
						.inflate(
								R.layout.pay_layout_credit_card_select_item,
								null);

				holder = new BankViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.ivIcon);
				holder.infoTextView = (TextView) convertView
						.findViewById(R.id.tvCardName);
				holder.choiceImageView = (ImageView) convertView
						.findViewById(R.id.ivCheck);
				holder.tagText = (TextView) convertView
						.findViewById(R.id.tagText);
				holder.splitView = convertView.findViewById(R.id.vLine);
				holder.tipTextView = (TextView)convertView.findViewById(R.id.bank_card_select_tip);
				holder.vLine_bottom = (View)convertView.findViewById(R.id.vLine_bottom);
				
				convertView.setTag(holder);
			} else {
				holder = (BankViewHolder) convertView.getTag();
			}
			loadData(holder, position, convertView);
			return convertView;
		}

		/**
		 * Bank codes other than these five leave the image as it was.
		 */
		private void setIcon(ImageView iconImageView, String bankCode) {
			if (iconImageView != null) {
				if ("MC".equals(bankCode)) {
					iconImageView
							.setImageResource(R.drawable.pay_ico_bank_master);
				} else if ("VISA".equals(bankCode)) {
					iconImageView.setImageResource(R.drawable.pay_ico_bank_visa);
				} else if ("AMEX".equals(bankCode)) {
					iconImageView.setImageResource(R.drawable.pay_ico_bank_ae);
				} else if ("DINERS".equals(bankCode)) {
					iconImageView.setImageResource(R.drawable.pay_ico_bank_dc);
				} else if ("JCB".equals(bankCode)) {
					iconImageView
							.setImageResource(R.drawable.pay_ico_bank_jcb);
				}
			}
		}

		@Override
		protected boolean isItemEnabled(int position) {
			// Rows whose item is null cannot be clicked.
			CreditCardViewItemModel item = data.get(position);
			if (item == null) {
				return false;
			}
			return true;
		}
		
		/**
		 * Adds the icon, tag and bottom-line views to the base holder's fields.
		 */
		class BankViewHolder extends ListChoiceAdapter<CreditCardViewItemModel>.ViewHolder {
			public ImageView iconView;
			public TextView tagText;
			public View vLine_bottom;
		}
	}
}
