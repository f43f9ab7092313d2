/*
 * Caches the cards for each pay-type constant, filtered by whether they are card organizations, in
 * SparseArrays keyed by that constant. init must run first for a type: it fills cacheMap and, when
 * the list is non-empty, the two name-index caches. The getters throw a RuntimeException for a
 * type that init never cached. getPosition maps a list position to a name and then back to an
 * index through the two index caches.
 */
package ctrip.android.pay.view.utils;

import android.util.SparseArray;

import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel;

import java.util.ArrayList;
import java.util.HashMap;

/*
    该类的目的是做一个缓存，获取银行卡支付 选卡信息
* */
public class DepositCardSelectUtil {
    public SparseArray<ArrayList<CreditCardViewItemModel>> cacheMap = new SparseArray<>();//FusionPayType, List<payTypeInfoViewModel>
    public SparseArray<HashMap<String, Integer>> indexCacheMap = new SparseArray<>();//FusionPayType, HashMap<cardTypeName, index>
    public SparseArray<ArrayList<String>> indexStrCacheMap = new SparseArray<>();//FusionPayType,ArrayList<cardTypeName>

    /**
     * Rebuilds the cache for one pay type. Any earlier entries for that type are dropped first, so
     * a second call replaces the data rather than merging with it.
     */
    @Deprecated
    public void init(int fusionPayTypeConstants, ArrayList<CreditCardViewItemModel> bankCardList) {
        if (this.cacheMap.get(fusionPayTypeConstants) != null) {
            this.cacheMap.remove(fusionPayTypeConstants);
            this.indexCacheMap.remove(fusionPayTypeConstants);
            this.indexStrCacheMap.remove(fusionPayTypeConstants);
        }

        ArrayList<CreditCardViewItemModel> cardList = new ArrayList<>();
        ArrayList<String> indexList = new ArrayList<>();
        HashMap<String, Integer> indexMap = new HashMap<>();

        // 4180 keeps only cards whose isCardOrganization is false and 4192 keeps only those where
        // it is true. Any other type, or a null or empty input, caches an empty list.
        switch (fusionPayTypeConstants) {
            case 4180:
                if (bankCardList != null && !bankCardList.isEmpty()) {
                    try {
                        for (CreditCardViewItemModel bankInfo : bankCardList) {
                            if (!bankInfo.isCardOrganization) {
                                cardList.add(bankInfo);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                break;

            case 4192:
                if (bankCardList != null && !bankCardList.isEmpty()) {
                    cardList.clear();
                    for (CreditCardViewItemModel bankInfo : bankCardList) {
                        if (bankInfo.isCardOrganization) {
                            cardList.add(bankInfo);
                        }
                    }
                }
                break;
        }

        if (cardList.size() >= 0) {
            this.cacheMap.put(fusionPayTypeConstants, cardList);
            for (int i = 0; i < cardList.size(); i++) {
                CreditCardViewItemModel bankInfo = cardList.get(i);
                int index = i;

                String name = bankInfo.cardTypeName;

                // A name seen twice keeps only its last index. For names [A,B,A], indexMap is A→2
                // and B→1 while indexList is [A,B,A], so getPosition(type,0) returns 2.
                indexMap.put(name, index);

                indexList.add(name);

            }
            // For an empty list cacheMap still gets its entry, but neither index cache does.
            // getPosition then returns -1 and getIndexList returns a new empty list.
            if (!indexMap.isEmpty()) {
                this.indexCacheMap.put(fusionPayTypeConstants, indexMap);
                this.indexStrCacheMap.put(fusionPayTypeConstants, indexList);
            }
        }
    }

    /**
     * Returns the cached list object itself, so any change a caller makes to it also changes the
     * cache.
     */
    public ArrayList<CreditCardViewItemModel> getDepositCardList(int fusionPayTypeConstants) {
        if (this.cacheMap.get(fusionPayTypeConstants) == null) {
            throw new RuntimeException("Must call initDepositCardList() before this.");
        }
        return this.cacheMap.get(fusionPayTypeConstants);
    }

    public int getPosition(int fusionPayTypeConstants, int index) {
        if (this.cacheMap.get(fusionPayTypeConstants) == null) {
            throw new RuntimeException("Must call initDepositCardList() before this.");
        }
        // Returns -1 when no index cache exists for the type or when index is past the end of the
        // name list.
        if (this.indexCacheMap.indexOfKey(fusionPayTypeConstants) < 0 || this.indexCacheMap.get(fusionPayTypeConstants) == null ||
                index >= this.indexStrCacheMap.get(fusionPayTypeConstants).size()) {
            return -1;
        }
        String tag = this.indexStrCacheMap.get(fusionPayTypeConstants).get(index);
        return this.indexCacheMap.get(fusionPayTypeConstants).get(tag);
    }

    public ArrayList<String> getIndexList(int fusionPyaTypeConstants) {
        if (this.cacheMap.get(fusionPyaTypeConstants) == null) {
            throw new RuntimeException("Must call initDepositCardList() before this.");
        }
        if (this.indexStrCacheMap.indexOfKey(fusionPyaTypeConstants) < 0 || this.indexStrCacheMap.get(fusionPyaTypeConstants) == null) {
            return new ArrayList<>();
        }
        return this.indexStrCacheMap.get(fusionPyaTypeConstants);
    }
}
