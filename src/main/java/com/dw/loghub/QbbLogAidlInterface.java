/*
 * Carries the log hub's calls across processes through a Binder. A caller gets a
 * QbbLogAidlInterface from asInterface, which returns the Stub itself when the binder is local and
 * otherwise wraps it in a Proxy. Each Proxy method writes the interface token and then its
 * arguments into a Parcel, and sends a synchronous transaction under its method's code.
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * matching method of the concrete Stub subclass. Proxy and Stub must agree on every code and on
 * the order and type of every argument, because the Parcel carries no field names.
 */
package com.dw.loghub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of QbbLogHubService, written out in the form the aidl tool generates for
 * QbbLogAidlInterface.aidl: a Stub that answers transactions and a Proxy that sends them. In the
 * service's own process asInterface returns the Stub itself and calls go straight through.
 */
public interface QbbLogAidlInterface extends IInterface {

    /**
     * Server side: a subclass supplies the interface methods, and the Binder framework delivers
     * incoming transactions to onTransact.
     */
    abstract class Stub extends Binder implements QbbLogAidlInterface {
        /**
         * Each Proxy call writes this text as the interface token and enforceInterface checks it,
         * so both processes must use the same text or the call fails before any method runs.
         */
        private static final String DESCRIPTOR = "com.dw.loghub.QbbLogAidlInterface";

        /**
         * Codes run contiguously from FIRST_CALL_TRANSACTION, with basicTypes first and debugInfo
         * last. The range check in onTransact depends on that, so a new code must come after
         * debugInfo and the check's upper bound must move with it.
         */
        static final int TRANSACTION_basicTypes = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_initWithAppId = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_initWithAppKey = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setUrlPath = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setUserAccount = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setChannel = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setAppVersion = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_turnOnDebugLog = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_turnOffDebugLog = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_clearExpiredData = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_checkSaveToDb = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_sendLog = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_clearAllLog = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_startUploadTask = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_debugInfo = IBinder.FIRST_CALL_TRANSACTION + 15;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns it and asInterface skips the Proxy within this process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null and a local Stub is returned as it is; any other binder gets a
         * new Proxy on every call.
         */
        public static QbbLogAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof QbbLogAidlInterface) {
                return (QbbLogAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder implements; the answer is the
            // descriptor text, given before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range are left to Binder's default handling.
            if (code < TRANSACTION_basicTypes || code > TRANSACTION_debugInfo) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws when the caller wrote a different interface token, so a mismatched client
            // never reaches a method.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_basicTypes:
                    // Reads follow the Proxy's write order exactly: int, long, boolean as an int,
                    // float, double, then string. Swapping two reads would shift every later
                    // value.
                    basicTypes(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(),
                            data.readDouble(), data.readString());
                    break;
                case TRANSACTION_initWithAppId:
                    initWithAppId(data.readString(), data.readString());
                    break;
                case TRANSACTION_initWithAppKey:
                    initWithAppKey(data.readString(), data.readString());
                    break;
                case TRANSACTION_setUrlPath:
                    // Booleans travel as ints, and any nonzero value reads as true, matching the
                    // Proxy's 1 for true and 0 for false.
                    setUrlPath(data.readString(), data.readInt() != 0);
                    break;
                case TRANSACTION_setUserAccount:
                    setUserAccount(data.readString(), data.readString());
                    break;
                case TRANSACTION_setChannel:
                    setChannel(data.readString());
                    break;
                case TRANSACTION_setAppVersion:
                    setAppVersion(data.readString(), data.readInt());
                    break;
                case TRANSACTION_turnOnDebugLog:
                    turnOnDebugLog();
                    break;
                case TRANSACTION_turnOffDebugLog:
                    turnOffDebugLog();
                    break;
                case TRANSACTION_clearExpiredData:
                    clearExpiredData(data.readInt() != 0);
                    break;
                case TRANSACTION_checkSaveToDb:
                    checkSaveToDb(data.readInt() != 0);
                    break;
                case TRANSACTION_sendLog:
                    // The map is rebuilt with the class loader of the Stub subclass. readHashMap
                    // gives a raw HashMap, so the value types are whatever the sender wrote.
                    sendLog(data.readHashMap(getClass().getClassLoader()));
                    break;
                case TRANSACTION_clearAllLog:
                    clearAllLog();
                    break;
                case TRANSACTION_startUploadTask:
                    startUploadTask();
                    break;
                case TRANSACTION_destroy:
                    destroy();
                    break;
                // Any code that passed the range check but matches no case lands here and runs
                // debugInfo, so a code added without its own case would call debugInfo.
                default:
                    debugInfo();
                    break;
            }
            // Writes a reply header with no exception, which Proxy.call's readException reads and
            // then returns normally.
            reply.writeNoException();
            return true;
        }

        /**
         * Client side: wraps a remote binder and turns each interface call into one transaction on
         * it.
         */
        private static class Proxy implements QbbLogAidlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the Proxy itself.
                return mRemote;
            }

            /**
             * Sends one call: the caller fills the arguments after the interface token.
             */
            private void call(int code, Args args) throws RemoteException {
                // Both parcels come from the pool and go back in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (args != null) {
                        // Arguments follow the token; args is null for calls without parameters.
                        args.write(data);
                    }
                    // Flags 0 makes the call synchronous, so this thread blocks until the
                    // service's onTransact returns and the reply is filled.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply; otherwise it
                    // returns, since every method here returns void and the reply holds nothing
                    // more.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Fills one call's arguments into the outgoing Parcel; each implementation must write
             * exactly what onTransact reads for that code.
             */
            private interface Args {
                void write(Parcel data);
            }

            @Override
            public void basicTypes(final int anInt, final long aLong, final boolean aBoolean, final float aFloat,
                                   final double aDouble, final String aString) throws RemoteException {
                call(TRANSACTION_basicTypes, new Args() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(anInt);
                        data.writeLong(aLong);
                        data.writeInt(aBoolean ? 1 : 0);
                        data.writeFloat(aFloat);
                        data.writeDouble(aDouble);
                        data.writeString(aString);
                    }
                });
            }

            @Override
            public void initWithAppId(String appId, String appName) throws RemoteException {
                callStrings(TRANSACTION_initWithAppId, appId, appName);
            }

            @Override
            public void initWithAppKey(String appKey, String secretKey) throws RemoteException {
                callStrings(TRANSACTION_initWithAppKey, appKey, secretKey);
            }

            @Override
            public void setUrlPath(final String urlPath, final boolean debug) throws RemoteException {
                call(TRANSACTION_setUrlPath, new Args() {
                    @Override
                    public void write(Parcel data) {
                        data.writeString(urlPath);
                        data.writeInt(debug ? 1 : 0);
                    }
                });
            }

            @Override
            public void setUserAccount(String nick, String id) throws RemoteException {
                callStrings(TRANSACTION_setUserAccount, nick, id);
            }

            @Override
            public void setChannel(String channelId) throws RemoteException {
                // A single string through the varargs helper; the number of strings passed must
                // equal the reads in onTransact for the code, here one.
                callStrings(TRANSACTION_setChannel, channelId);
            }

            @Override
            public void setAppVersion(final String versionName, final int versionCode) throws RemoteException {
                call(TRANSACTION_setAppVersion, new Args() {
                    @Override
                    public void write(Parcel data) {
                        data.writeString(versionName);
                        data.writeInt(versionCode);
                    }
                });
            }

            @Override
            public void turnOnDebugLog() throws RemoteException {
                // With null args the parcel holds only the interface token.
                call(TRANSACTION_turnOnDebugLog, null);
            }

            @Override
            public void turnOffDebugLog() throws RemoteException {
                call(TRANSACTION_turnOffDebugLog, null);
            }

            @Override
            public void clearExpiredData(boolean force) throws RemoteException {
                callBoolean(TRANSACTION_clearExpiredData, force);
            }

            @Override
            public void checkSaveToDb(boolean toSaveDBNow) throws RemoteException {
                callBoolean(TRANSACTION_checkSaveToDb, toSaveDBNow);
            }

            @Override
            public void sendLog(final Map baseParams) throws RemoteException {
                call(TRANSACTION_sendLog, new Args() {
                    @Override
                    public void write(Parcel data) {
                        // writeMap writes each entry together with its value type, so values must
                        // be types a Parcel can write, or filling this Parcel throws.
                        data.writeMap(baseParams);
                    }
                });
            }

            @Override
            public void clearAllLog() throws RemoteException {
                call(TRANSACTION_clearAllLog, null);
            }

            @Override
            public void startUploadTask() throws RemoteException {
                call(TRANSACTION_startUploadTask, null);
            }

            @Override
            public void destroy() throws RemoteException {
                call(TRANSACTION_destroy, null);
            }

            @Override
            public void debugInfo() throws RemoteException {
                call(TRANSACTION_debugInfo, null);
            }

            /**
             * Writes the given strings in the order passed; used by the calls whose arguments are
             * all strings.
             */
            private void callStrings(int code, final String... values) throws RemoteException {
                call(code, new Args() {
                    @Override
                    public void write(Parcel data) {
                        for (String value : values) {
                            data.writeString(value);
                        }
                    }
                });
            }

            /**
             * Writes one boolean as 1 or 0, the form onTransact reads back with readInt() != 0.
             */
            private void callBoolean(int code, final boolean value) throws RemoteException {
                call(code, new Args() {
                    @Override
                    public void write(Parcel data) {
                        data.writeInt(value ? 1 : 0);
                    }
                });
            }
        }
    }

    /**
     * Every method returns void and may throw RemoteException; through a Proxy that exception
     * reports a failed transaction or one rethrown from the reply.
     */
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

    void initWithAppId(String appId, String appName) throws RemoteException;

    void initWithAppKey(String appKey, String secretKey) throws RemoteException;

    void setUrlPath(String urlPath, boolean debug) throws RemoteException;

    void setUserAccount(String nick, String id) throws RemoteException;

    void setChannel(String channelId) throws RemoteException;

    void setAppVersion(String versionName, int versionCode) throws RemoteException;

    void turnOnDebugLog() throws RemoteException;

    void turnOffDebugLog() throws RemoteException;

    void clearExpiredData(boolean force) throws RemoteException;

    void checkSaveToDb(boolean toSaveDBNow) throws RemoteException;

    /**
     * The map is raw. Through a Proxy its entries cross via writeMap and readHashMap, so the
     * service gets a new HashMap, while a local Stub receives the caller's own map.
     */
    void sendLog(Map baseParams) throws RemoteException;

    void clearAllLog() throws RemoteException;

    void startUploadTask() throws RemoteException;

    void destroy() throws RemoteException;

    void debugInfo() throws RemoteException;
}
