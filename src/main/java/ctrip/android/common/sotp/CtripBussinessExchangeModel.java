/*
 * Carries the options for one business request. A nested builder collects a result model, display
 * flags, a jump target, extras and a de-duplicated list of server-interface callbacks, and
 * create() wraps that builder in a model whose getters read straight through to it. The model
 * keeps no state of its own, so calls on the model and later setter calls on the same builder
 * change what every model made from it sees. The builder can be written to a Parcel and rebuilt
 * from one, carrying only part of its fields, and copy() starts a new builder from a subset of the
 * current values.
 */
package ctrip.android.common.sotp;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read-only view over a builder; callers that need independent settings must use copy() rather
 * than share one model.
 */
public class CtripBussinessExchangeModel {

    public CtripBussinessExchangeModel(BussinessSendModelBuilder builder) {
        this.builder = builder;
    }

    /**
     * Public and shared, so replacing or mutating this builder changes every getter result at
     * once.
     */
    public BussinessSendModelBuilder builder;

    public SenderResultModel getResultModel() {
        return builder.resultModel;
    }

    public boolean isbIsCancleable() {
        return builder.bIsCancleable;
    }

    public boolean isbIsShowErrorInfo() {
        return builder.bIsShowErrorInfo;
    }

    public boolean isbGoBack() {
        return builder.bGoBack;
    }

    public boolean isbShowProcess() {
        return builder.bShowProcess;
    }

    public String getProcessText() {
        return builder.processText;
    }

    public String getJumpCode() {
        return builder.jumpCode;
    }

    public Class getJumpClass() {
        return builder.jumpClass;
    }

    public boolean isbShowCover() {
        return builder.bShowCover;
    }

    public CacheBean getViewData() {
        return builder.viewData;
    }

    public boolean isJumpFirst() {
        return builder.jumpFirst;
    }

    public String getFromUrl() {
        return builder.fromUrl;
    }

    public int getRequestCode() {
        return builder.requestCode;
    }

    public int getFlags() {
        return builder.flags;
    }

    public ArrayList<BaseServerInterface> getServerInterface() {
        return builder.baseServerInterfaces;
    }

    public boolean isLeft() {
        return builder.isLeft;
    }

    /**
     * Empties the builder's list in place, so a caller still holding the list from
     * getServerInterface() sees it empty too.
     */
    public void clearServerInterface() {
        builder.clearServerInterface();
    }

    public View.OnClickListener getCancleLoadingListener() {
        return builder.cancleLoadingListener;
    }

    public void addServerInterface(BaseServerInterface bsi) {
        builder.addServerInterface(bsi);
    }

    /**
     * Appends every element of the given list without the contains check that addServerInterface
     * applies, so duplicates and null entries pass through; a null argument only makes sure the
     * list exists.
     */
    public void addServerInterfaces(ArrayList<BaseServerInterface> bsis) {
        if (builder.baseServerInterfaces == null) {
            builder.baseServerInterfaces = new ArrayList<BaseServerInterface>();
        }
        if (bsis != null)
            builder.baseServerInterfaces.addAll(bsis);
    }

    public Bundle getExtraBundle() {
        return builder.mExtraData;
    }

    public HashMap<String, String> getHashMap() {
        return builder.hashMap;
    }

    public int getFragmentId() {
        return builder.fragmentId;
    }

    public static class BussinessSendModelBuilder implements Parcelable {

        public BussinessSendModelBuilder() {

        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; a change to one side must
         * be mirrored on the other or values land in the wrong fields. Fields not read here, such
         * as isLeft, requestCode, flags, fragmentId, viewData, the loading listener and the server
         * interfaces, keep their initializer values, for example requestCode -1 and an empty
         * interface list.
         */
        public BussinessSendModelBuilder(Parcel p) {
            this.resultModel = (SenderResultModel) p.readSerializable();
            this.fromUrl = (String) p.readValue(String.class.getClassLoader());
            // readValue returns a boxed Boolean that the assignment unboxes; writeToParcel boxes
            // the primitive field, so the value read back is not null.
            this.jumpFirst = (Boolean) p.readValue(Boolean.class.getClassLoader());
            this.bShowCover = (Boolean) p.readValue(Boolean.class.getClassLoader());
            this.bIsCancleable = (Boolean) p.readValue(Boolean.class.getClassLoader());
            this.bIsShowErrorInfo = (Boolean) p.readValue(Boolean.class.getClassLoader());
            this.bGoBack = (Boolean) p.readValue(Boolean.class.getClassLoader());
            this.bShowProcess = (Boolean) p.readValue(Boolean.class.getClassLoader());
            this.processText = (String) p.readValue(String.class.getClassLoader());
            this.jumpCode = (String) p.readValue(String.class.getClassLoader());
            this.jumpClass = (Class) p.readSerializable();
            this.mExtraData = p.readBundle();
            // A fresh map is made here because readMap fills an existing map rather than returning
            // one.
            this.hashMap = new HashMap<String, String>();
            p.readMap(hashMap, HashMap.class.getClassLoader());
        }

        /**
         * Starting point used by copy(); every other field takes its initializer default.
         */
        public BussinessSendModelBuilder(SenderResultModel resultModel) {
            this.resultModel = resultModel;
        }


        public void clearServerInterface() {
            baseServerInterfaces.clear();
        }

        public BussinessSendModelBuilder setCancleLoadingListener(View.OnClickListener cancleLoadingListener) {
            this.cancleLoadingListener = cancleLoadingListener;
            return this;
        }

        public BussinessSendModelBuilder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public BussinessSendModelBuilder setLeft(boolean left) {
            isLeft = left;
            return this;
        }

        public BussinessSendModelBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }


        /**
         * Creates the list on demand, ignores null, and skips an interface already present by
         * equals, so adding the same callback twice registers it once; returns the builder for
         * chaining.
         */
        public BussinessSendModelBuilder addServerInterface(BaseServerInterface bsi) {
            if (baseServerInterfaces == null) {
                baseServerInterfaces = new ArrayList<>();
            }
            if (bsi != null) {
                if (!baseServerInterfaces.contains(bsi))
                    baseServerInterfaces.add(bsi);
            }
            return this;
        }

        public BussinessSendModelBuilder setFromUrl(String fromUrl) {
            this.fromUrl = fromUrl;
            return this;
        }

        public BussinessSendModelBuilder setJumpFirst(boolean jumpFirst) {
            this.jumpFirst = jumpFirst;
            return this;
        }

        public BussinessSendModelBuilder setbShowCover(boolean bShowCover) {
            this.bShowCover = bShowCover;
            return this;
        }

        public BussinessSendModelBuilder setbIsCancleable(boolean bIsCancleable) {
            this.bIsCancleable = bIsCancleable;
            return this;
        }

        public BussinessSendModelBuilder setbIsShowErrorInfo(boolean bIsShowErrorInfo) {
            this.bIsShowErrorInfo = bIsShowErrorInfo;
            return this;
        }

        public BussinessSendModelBuilder setbGoBack(boolean bGoBack) {
            this.bGoBack = bGoBack;
            return this;
        }

        public BussinessSendModelBuilder setbShowProcess(boolean bShowProcess) {
            this.bShowProcess = bShowProcess;
            return this;
        }

        public BussinessSendModelBuilder setProcessText(String processText) {
            this.processText = processText;
            return this;
        }

        public BussinessSendModelBuilder setJumpCode(String jumpCode) {
            this.jumpCode = jumpCode;
            return this;
        }

        public BussinessSendModelBuilder setJumpClass(Class jumpClass) {
            this.jumpClass = jumpClass;
            return this;
        }

        public BussinessSendModelBuilder setViewData(CacheBean viewData) {
            this.viewData = viewData;
            return this;
        }

        /**
         * The model keeps this builder, not a snapshot, so setters called after create() still
         * affect it.
         */
        public CtripBussinessExchangeModel create() {
            return new CtripBussinessExchangeModel(this);
        }

        public BussinessSendModelBuilder setExtraData(Bundle extraData) {
            mExtraData = extraData;
            return this;
        }

        /**
         * Unlike the other setters this returns void, as does setFragmentId, so either can only
         * end a setter chain.
         */
        public void setHashMap(HashMap<String, String> hashMap) {
            this.hashMap = hashMap;
        }

        public void setFragmentId(int id) {
            this.fragmentId = id;
        }

        /**
         * These defaults apply after both the no-argument and the result-model constructors, and
         * to every field the Parcel constructor does not read.
         */
        protected SenderResultModel resultModel;
        protected String fromUrl = "";
        protected boolean jumpFirst = false;
        protected boolean bShowCover = false;
        protected boolean bIsCancleable = false;        // by default
        protected boolean bIsShowErrorInfo = false;    // default false
        protected boolean bGoBack = false;            // default false
        protected boolean bShowProcess = false;        // default false
        protected String processText = "";

        protected String jumpCode = "";                // jump to activity
        protected Class jumpClass = null;

        protected CacheBean viewData;
        protected View.OnClickListener cancleLoadingListener;
        protected ArrayList<BaseServerInterface> baseServerInterfaces = new ArrayList<>();

        public boolean isLeft = true;
        /**
         * -1 is the default for requestCode and fragmentId until a setter runs; isLeft starts as
         * true.
         */
        public int requestCode = -1;
        public int flags = 0;
        public Bundle mExtraData;
        public HashMap<String, String> hashMap;
        public int fragmentId = -1;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(this.resultModel);
            dest.writeValue(this.fromUrl);
            dest.writeValue(this.jumpFirst);
            dest.writeValue(this.bShowCover);
            dest.writeValue(this.bIsCancleable);
            dest.writeValue(this.bIsShowErrorInfo);
            dest.writeValue(this.bGoBack);
            dest.writeValue(this.bShowProcess);
            dest.writeValue(this.processText);
            dest.writeValue(this.jumpCode);
            dest.writeSerializable(this.jumpClass);
            dest.writeBundle(this.mExtraData);
            dest.writeMap(this.hashMap);
        }

        /**
         * Required by Parcelable; the framework calls createFromParcel, which rebuilds a builder
         * through the Parcel constructor.
         */
        public static final Creator<BussinessSendModelBuilder> CREATOR = new Creator<BussinessSendModelBuilder>() {
            @Override
            public BussinessSendModelBuilder[] newArray(int size) {
                return new BussinessSendModelBuilder[size];
            }

            @Override
            public BussinessSendModelBuilder createFromParcel(Parcel in) {
                return new BussinessSendModelBuilder(in);
            }
        };
    }

    /**
     * Builds a new builder from the same resultModel plus the chained values. Fields not chained,
     * namely jumpFirst, bIsShowErrorInfo, jumpCode, jumpClass, viewData, isLeft, hashMap and the
     * server-interface list, start from their defaults, while the listener, the extras Bundle and
     * the result model are the same references as in the source.
     */
    public CtripBussinessExchangeModel copy() {
        BussinessSendModelBuilder builder = new BussinessSendModelBuilder(this.builder.resultModel);
        // setFragmentId returns void, so it has to stay last in this chain.
        builder.setFromUrl(this.builder.fromUrl)
                .setbShowCover(this.builder.bShowCover)
                .setbGoBack(this.builder.bGoBack)
                .setbIsCancleable(this.builder.bIsCancleable)
                .setbShowProcess(this.builder.bShowProcess)
                .setRequestCode(this.builder.requestCode)
                .setFlags(this.builder.flags)
                .setCancleLoadingListener(this.builder.cancleLoadingListener)
                .setProcessText(this.builder.processText)
                .setExtraData(this.builder.mExtraData)
                .setFragmentId(this.builder.fragmentId);
        return builder.create();
    }
}
