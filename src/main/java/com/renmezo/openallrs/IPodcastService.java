/*
 * Carries playback commands between the player screen and the podcast service over Binder, either
 * within one process or across processes. A caller gets an IPodcastService from Stub.asInterface.
 * That is the service object itself when the binder is local, and otherwise a Proxy that writes
 * the interface token and the arguments into a Parcel and sends them under a transaction code.
 * Stub.onTransact checks the token, reads the arguments in the order Proxy wrote them, calls the
 * implementation, and writes an exception marker followed by any int result. Booleans travel as 1
 * or 0, and callbacks travel as binders that IRemoteServiceCallback.Stub.asInterface turns back
 * into objects.
 */
package com.renmezo.openallrs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p>The interface of the podcast service: the player screen plays, pauses and seeks an
 * episode through it, and registers for the player's callbacks.
 */
public interface IPodcastService extends IInterface {

    /**
     * Tests pass the id of a stored episode row here and read the same value back from
     * getPodcastIndex.
     */
    public void playPodcast(int index) throws RemoteException;

    public void pauseMusic() throws RemoteException;

    public void stopMusic() throws RemoteException;

    public int getDuration() throws RemoteException;

    public int getPosition() throws RemoteException;

    public void seekTo(int pos) throws RemoteException;

    public int getBufferPercentage() throws RemoteException;

    public int getPodcastIndex() throws RemoteException;

    /**
     * Tests expect false for an index other than the one being played.
     */
    public boolean isMusicPlaying(int index) throws RemoteException;

    public void registerCallback(IRemoteServiceCallback cb) throws RemoteException;

    public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IPodcastService {
        /**
         * Proxy writes this token at the start of every request and onTransact enforces it, so
         * both sides must use the identical string; queryLocalInterface also matches on it.
         */
        private static final String DESCRIPTOR = "com.renmezo.openallrs.IPodcastService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on it return the
            // object itself, which lets asInterface in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPodcastService interface,
         * generating a proxy if needed.
         */
        public static IPodcastService asInterface(IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder was made in this process
            // and attached under the same descriptor; calls then go straight to it, and any other
            // binder is wrapped so that every call becomes a blocking transaction.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IPodcastService))) {
                return ((IPodcastService)iin);
            }
            return new IPodcastService.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is answered before, and without, the token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The check covers only codes from playPodcast to unregisterCallback, so it relies on
            // those constants being consecutive; a code outside that range reaches
            // super.onTransact unchecked.
            if (code >= TRANSACTION_playPodcast && code <= TRANSACTION_unregisterCallback) {
                // Rejects a Parcel whose interface token does not match DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_playPodcast:
                    this.playPodcast(data.readInt());
                    return replied(reply);
                case TRANSACTION_pauseMusic:
                    this.pauseMusic();
                    return replied(reply);
                case TRANSACTION_stopMusic:
                    this.stopMusic();
                    return replied(reply);
                case TRANSACTION_getDuration:
                    return replied(reply, this.getDuration());
                case TRANSACTION_getPosition:
                    return replied(reply, this.getPosition());
                case TRANSACTION_seekTo:
                    this.seekTo(data.readInt());
                    return replied(reply);
                case TRANSACTION_getBufferPercentage:
                    return replied(reply, this.getBufferPercentage());
                case TRANSACTION_getPodcastIndex:
                    return replied(reply, this.getPodcastIndex());
                case TRANSACTION_isMusicPlaying:
                    // A boolean has no slot of its own here; true is sent as 1, and Proxy reads
                    // any non-zero value as true.
                    return replied(reply, this.isMusicPlaying(data.readInt()) ? 1 : 0);
                case TRANSACTION_registerCallback:
                    // The callback arrives as a raw binder, which
                    // IRemoteServiceCallback.Stub.asInterface turns back into an interface object.
                    this.registerCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return replied(reply);
                case TRANSACTION_unregisterCallback:
                    this.unregisterCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return replied(reply);
            }
            // Codes that match none of the cases fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** Marks a call that returns nothing as done without exception. */
        private static boolean replied(Parcel reply) {
            // Proxy calls readException before reading anything else, so this marker must come
            // first in every reply.
            reply.writeNoException();
            return true;
        }

        /** Marks a call as done without exception and writes its result. */
        private static boolean replied(Parcel reply, int result) {
            reply.writeNoException();
            // The result follows the marker; Proxy's transact reads it with readInt only for calls
            // declared with a result.
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IPodcastService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /** A request holding the interface token, for the arguments to follow. */
            private Parcel args() {
                // Parcel.obtain takes a Parcel from a pool; the token goes first because
                // onTransact enforces it before reading any argument.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            private Parcel args(int value) {
                Parcel _data = args();
                _data.writeInt(value);
                return _data;
            }

            private Parcel args(IRemoteServiceCallback cb) {
                Parcel _data = args();
                _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                return _data;
            }

            /**
             * Sends one two-way call and waits for its reply. Returns the int the reply holds
             * when hasResult, else 0. Both Parcels are recycled, even when the call throws.
             */
            private int transact(int code, Parcel _data, boolean hasResult) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    // Flags 0 makes the call two-way, so this blocks until the service has written
                    // its reply.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows on this side any exception the service side recorded in the reply,
                    // before any result is read.
                    _reply.readException();
                    // Void calls write nothing after the marker and get 0 here, which their
                    // wrappers discard.
                    return hasResult ? _reply.readInt() : 0;
                } finally {
                    _reply.recycle();
                    // The request Parcel is recycled here too, so a caller must not use the Parcel
                    // it passed in after this returns.
                    _data.recycle();
                }
            }

            public void playPodcast(int index) throws RemoteException {
                transact(Stub.TRANSACTION_playPodcast, args(index), false);
            }

            public void pauseMusic() throws RemoteException {
                transact(Stub.TRANSACTION_pauseMusic, args(), false);
            }

            public void stopMusic() throws RemoteException {
                transact(Stub.TRANSACTION_stopMusic, args(), false);
            }

            public int getDuration() throws RemoteException {
                return transact(Stub.TRANSACTION_getDuration, args(), true);
            }

            public int getPosition() throws RemoteException {
                return transact(Stub.TRANSACTION_getPosition, args(), true);
            }

            public void seekTo(int pos) throws RemoteException {
                transact(Stub.TRANSACTION_seekTo, args(pos), false);
            }

            public int getBufferPercentage() throws RemoteException {
                return transact(Stub.TRANSACTION_getBufferPercentage, args(), true);
            }

            public int getPodcastIndex() throws RemoteException {
                return transact(Stub.TRANSACTION_getPodcastIndex, args(), true);
            }

            public boolean isMusicPlaying(int index) throws RemoteException {
                // Any non-zero reply counts as true, matching the 1 or 0 that onTransact writes.
                return transact(Stub.TRANSACTION_isMusicPlaying, args(index), true) != 0;
            }

            public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
                transact(Stub.TRANSACTION_registerCallback, args(cb), false);
            }

            public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException {
                transact(Stub.TRANSACTION_unregisterCallback, args(cb), false);
            }
        }

        /**
         * Stub and Proxy must agree on these codes, one for each method in declaration order.
         */
        static final int TRANSACTION_playPodcast = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_pauseMusic = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stopMusic = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getDuration = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getPosition = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_seekTo = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getBufferPercentage = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getPodcastIndex = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_isMusicPlaying = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 9);
        /**
         * The highest code, and so the upper bound of the token check in onTransact.
         */
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 10);
    }
}
