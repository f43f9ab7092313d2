/*
 * Defines a Binder IPC contract of six void calls carrying push server, registration, logging,
 * environment, event and notification settings across processes. Stub is the receiving side:
 * onTransact checks the interface token, reads the arguments in a fixed order and calls the
 * matching abstract method on the subclass. Proxy is the sending side: it writes the token and the
 * arguments in that same order, blocks on transact and rethrows any exception the receiver
 * reported. asInterface hands callers the local object when the binder lives in their process, and
 * a Proxy otherwise.
 */
package ctrip.android.pushsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method here throws RemoteException, which Proxy calls raise when the binder call fails; a
 * direct call on a local Stub throws only what the implementation throws.
 */
public interface PushInterface extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements PushInterface
    {
        /**
         * Interface token written by Proxy and enforced by Stub, so both ends must agree on it;
         * INTERFACE_TRANSACTION also replies with it.
         */
        private static final String DESCRIPTOR = "ctrip.android.pushsdk.PushInterface";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ctrip.android.pushsdk.PushInterface interface,
         * generating a proxy if needed.
         */
        public static PushInterface asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // queryLocalInterface returns this object only when the binder is local; a remote
            // binder returns null and gets wrapped in a Proxy, so calls then cross processes.
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof PushInterface))) {
                return ((PushInterface)iin);
            }
            return new Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        /**
         * Dispatches on the transaction code. Each case reads arguments in exactly the order Proxy
         * wrote them, since a Parcel carries no field names, then writes the no-exception marker
         * that Proxy's readException consumes. Unknown codes fall through to Binder's default
         * handling.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_setServerConfig:
                {
                    // enforceInterface throws SecurityException if the token in the parcel is not
                    // DESCRIPTOR, so mismatched callers are rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.setServerConfig(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerApp:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.registerApp(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_enableLog:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Booleans travel as an int, and any non-zero value reads as true, matching
                    // Proxy writing 1 or 0.
                    _arg0 = (0 != data.readInt());
                    this.enableLog(_arg0);
                    reply.writeNoException();
                    return true;
                }

                // Reads the int env first and then three strings, mirroring Proxy.setEnv; changing
                // the order on only one side would feed values into the wrong parameters.
                case TRANSACTION_setEnv:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    String _arg3;
                    _arg3 = data.readString();
                    this.setEnv(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_reportApp:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.reportApp(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerNotification:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    this.registerNotification(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);
        }

        /** Proxy implementation of PushInterface. */
        private static class Proxy implements PushInterface
        {
            /**
             * Binder of the receiving side; every call goes through its transact.
             */
            private IBinder mRemote;

            /** Construct a Proxy of PushInterface */
            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            @Override public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /** Set server IP and port. */
            @Override public void setServerConfig(String ip, int port) throws RemoteException
            {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null and readString gives null back on the other side,
                    // so null arguments pass through unchanged.
                    _data.writeString(ip);
                    _data.writeInt(port);
                    // Flags 0 makes the call synchronous, so it returns only after the receiver's
                    // onTransact has filled the reply.
                    mRemote.transact(Stub.TRANSACTION_setServerConfig, _data, _reply, 0);
                    // Rethrows an exception the receiver recorded in the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void registerApp(String appid, String acid) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appid);
                    _data.writeString(acid);
                    mRemote.transact(Stub.TRANSACTION_registerApp, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /** enable log/close log */
            @Override public void enableLog(boolean enable) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the flag as 1 or 0, the form Stub decodes with its non-zero test.
                    _data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_enableLog, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void setEnv(int env, String ubtEnv, String ubtClientId, String ubtAppId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(env);
                    _data.writeString(ubtEnv);
                    _data.writeString(ubtClientId);
                    _data.writeString(ubtAppId);
                    mRemote.transact(Stub.TRANSACTION_setEnv, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void reportApp(String eventName, String eventValue) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventName);
                    _data.writeString(eventValue);
                    mRemote.transact(Stub.TRANSACTION_reportApp, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void registerNotification(String iconResName, String title, String text) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(iconResName);
                    _data.writeString(title);
                    _data.writeString(text);
                    mRemote.transact(Stub.TRANSACTION_registerNotification, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method; Proxy sends these same
         * constants and Stub switches on them, so both sides must use the same numbering.
         */
        static final int TRANSACTION_setServerConfig = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerApp = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_enableLog = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setEnv = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_reportApp = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_registerNotification = (IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    /** Set server IP and port. */
    public void setServerConfig(String ip, int port) throws RemoteException;

    public void registerApp(String appid, String acid) throws RemoteException;

    /** enable log/close log */
    public void enableLog(boolean enable) throws RemoteException;

    public void setEnv(int env, String ubtEnv, String ubtClientId, String ubtAppId) throws RemoteException;

    public void reportApp(String eventName, String eventValue) throws RemoteException;

    public void registerNotification(String iconResName, String title, String text) throws RemoteException;
}
