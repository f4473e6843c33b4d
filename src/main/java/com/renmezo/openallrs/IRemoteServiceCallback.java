/*
 * Carries the player start and stop events from the service back to its clients over Binder. A
 * client implements Stub, whose onTransact unpacks each incoming transaction and calls
 * playerStarted or playerStopped on it. The service holds the client binders and calls them
 * through asInterface. For a binder in the same process that returns the Stub itself; otherwise it
 * returns a Proxy that sends each call as a one-way transaction. Both ends tag and check every
 * parcel with the same descriptor.
 */
package com.renmezo.openallrs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p>This interface is used by the remote service to send back 
 * asynchronous callbacks back to a client.
 */
public interface IRemoteServiceCallback extends IInterface {
	/**
	 * This is called by the remote service when the player has started
	 *   
	 */
    public void playerStarted() throws RemoteException;
    
	/**
	 * This is called by the remote service when the player has stopped
	 *   
	 */
    public void playerStopped() throws RemoteException;
    
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IRemoteServiceCallback {
        /**
         * Written by Proxy as the interface token and checked by enforceInterface, so both ends
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.renmezo.openallrs.IRemoteServiceCallback";
        
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Lets queryLocalInterface return this object within the same process, so asInterface
            // skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Cast an IBinder object into an IRemoteServiceCallback interface, 
         * generating a proxy if needed.
         */
        public static IRemoteServiceCallback asInterface(IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            // A non-null result means the binder lives in this process and is used directly;
            // otherwise calls go through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IRemoteServiceCallback))) {
                return ((IRemoteServiceCallback)iin);
            }
            return new IRemoteServiceCallback.Stub.Proxy(obj);
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        @Override 
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
	            // Answers the framework's query for the interface name.
	            case INTERFACE_TRANSACTION:
	            {
	            	reply.writeString(DESCRIPTOR);
	            	return true;
	            }
	            case TRANSACTION_playerStarted:
	            {
	            	// Throws if the parcel's token does not match DESCRIPTOR.
	            	data.enforceInterface(DESCRIPTOR);
	            	this.playerStarted();
	            	return true;
	            }
	            case TRANSACTION_playerStopped:
	            {
	            	data.enforceInterface(DESCRIPTOR);
	            	this.playerStopped();
	            	return true;
	            }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements IRemoteServiceCallback {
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
            
            public void playerStarted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY returns without waiting for the client and uses no reply parcel,
                    // so a slow client does not hold up the service's handler.
                    mRemote.transact(Stub.TRANSACTION_playerStarted, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel returns to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
            
            public void playerStopped() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_playerStopped, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
        
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must be the same on both ends for
         * calls to reach the matching method.
         */
        static final int TRANSACTION_playerStarted = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_playerStopped = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
