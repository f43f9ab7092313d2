/*
 * Reformats ID card number input in a PayEditableInfoBar as the user adds or deletes characters.
 * beforeTextChanged and onTextChanged record the old text and where the edit happened and how
 * large it was. afterTextChanged uses these values to rewrite the text through
 * IDCardUtil.formatIDCardInput and place the cursor.
 */
package ctrip.android.pay.business.component;

import android.text.Editable;
import android.text.TextWatcher;

import ctrip.android.pay.business.utils.IDCardUtil;

/**
 *  支持单个字符的添加和删除来进行格式化的{@link android.text.TextWatcher}
 */
public class WatcherToFormatIDCardNumber implements TextWatcher {

    /** 添加字符的个数 */
    private int mCount = -1;
    /** 修改字符的序号 */
    private int mStart = -1;
    /** 删除字符前的个数 */
    private int mBefore = -1;
    /** 修改前的信息 */
    private String mContent = "";

    private PayEditableInfoBar mIdCardNumber = null;


    public WatcherToFormatIDCardNumber(PayEditableInfoBar pIdCardNumber){
        super();
        mIdCardNumber = pIdCardNumber;
    }

    @Override
    public void beforeTextChanged(CharSequence pS, int pI, int pI1, int pI2) {
        mContent = pS.toString();
    }

    @Override
    public void onTextChanged(CharSequence pS, int pI, int pI1, int pI2) {
        mCount = pI2;
        mBefore = pI1;
        mStart = pI;
    }

    @Override
    public void afterTextChanged(Editable pE) {
        int iLength = pE.length();
        // Unchanged text is skipped, which also ignores replacements that produce the same
        // content.
        if (!mContent.equals(pE.toString())) {
            if (mCount > 0) {//添加时
                // The watcher detaches itself so that setText does not call it again recursively,
                // and re-attaches afterwards.
                mIdCardNumber.getmEditText().removeTextChangedListener(this);
                String iResultString = IDCardUtil.formatIDCardInput(pE,false);
                mIdCardNumber.getmEditText().setText(iResultString);
                // iLength is measured before reformatting. When the insert ended at the old end,
                // the cursor goes to the end of the formatted text; otherwise it goes one position
                // after the edit start.
                if(mStart+mCount == iLength){
                    //光标在输入的最后一位时，移到格式化后文本的末尾
                    mIdCardNumber.getmEditText().setSelection(iResultString.length());
                }else if(mStart+1 < iLength){
                    mIdCardNumber.getmEditText().setSelection(mStart+1);
                }
                mIdCardNumber.getmEditText().addTextChangedListener(this);
            } else if (mBefore > 0) {//删除时
                mIdCardNumber.getmEditText().removeTextChangedListener(this);
                String iResultString = IDCardUtil.formatIDCardInput(pE,true);
                mIdCardNumber.getmEditText().setText(iResultString);
                // After a deletion at the end, the cursor goes to the end of the formatted text;
                // otherwise it stays at the deletion point.
                if(mStart == iLength){
                    //光标在输入的最后一位时，移到格式化后文本的末尾
                    mIdCardNumber.getmEditText().setSelection(iResultString.length());
                }else if(mStart < iLength){
                    //当前光标位置在文本中间，删除一位字符后，光标应该向左移动了一位，如果不修改，默认会跟随字符，仍然在当前位置
                    mIdCardNumber.getmEditText().setSelection(mStart);
                }
                mIdCardNumber.getmEditText().addTextChangedListener(this);
            }
        }
    }


    @Override
    public boolean equals(Object pO) {
        // Any two instances of this class compare equal, so equals-based list lookups treat every
        // instance as the same watcher.
        return pO != null && pO.getClass() == this.getClass();
    }
}
