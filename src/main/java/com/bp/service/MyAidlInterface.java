/*
 * Defines a binder interface with two calls, onBindSuccess and onUnbind, in the form of a
 * hand-written AIDL stub and proxy. A caller gets an instance from asInterface, which returns the
 * stub directly in the same process or a proxy otherwise. The proxy writes the interface token,
 * sends a synchronous transaction with the call's code and reads back any exception. On the
 * receiving side, onTransact checks the token, runs the matching method and writes a no-exception
 * reply.
 */
package com.bp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MyAidlInterface extends IInterface {
   /**
    * Local-side IPC implementation stub class.
    */
   public static abstract class MyAidlStub extends Binder implements MyAidlInterface {
      /**
       * The proxy writes this string as the interface token and enforceInterface compares it on
       * receipt, so both sides must use the same string or the call fails with a
       * SecurityException.
       */
      private static final String DESCRIPTOR = "com.bp.service.IMyAidlInterface";

      /**
       * Construct the stub at attach it to the interface.
       */
      public MyAidlStub() {
         // Registering the stub under DESCRIPTOR makes queryLocalInterface on this binder return
         // the stub itself, which is what lets asInterface skip the proxy.
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Cast an IBinder object into an com.bp.service.IMyAidlInterface
       * interface,
       * generating a proxy if needed.
       */
      public static MyAidlInterface asInterface(android.os.IBinder obj) {
         if (obj == null) {
            return null;
         }
         // Within the same process this returns the stub and calls go straight to it; for a binder
         // from another process it returns null and a proxy is built around the binder.
         android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
         if (((iin != null) && (iin instanceof MyAidlInterface))) {
            return ((MyAidlInterface) iin);
         }
         return new MyAidlProxy(obj);
      }

      @Override
      public android.os.IBinder asBinder() {
         return this;
      }

      public static MyAidlInterface getDefaultImpl() {
         // The proxy's static fallback, used only when a transaction reports that it was not
         // handled.
         return MyAidlProxy.defaultImpl;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch (code) {
            // Answers the standard interface query with the descriptor, so a caller can ask which
            // interface this binder implements.
            case INTERFACE_TRANSACTION:
               reply.writeString(DESCRIPTOR);
               return true;
            case TRANSACTION_onBindSuccess:
               // Throws SecurityException when the caller's token does not match DESCRIPTOR,
               // before the method runs.
               data.enforceInterface(DESCRIPTOR);
               this.onBindSuccess();
               // The reply must start with this marker because the proxy's readException reads it
               // first.
               reply.writeNoException();
               return true;
            case TRANSACTION_onUnbind:
               data.enforceInterface(DESCRIPTOR);
               this.onUnbind();
               reply.writeNoException();
               return true;
            default: {
               // Unknown codes go to Binder, which handles system codes and returns false for the
               // rest.
               return super.onTransact(code, data, reply, flags);
            }
         }
      }

      private static class MyAidlProxy implements MyAidlInterface {
         private android.os.IBinder mRemote;

         public static MyAidlInterface defaultImpl;

         MyAidlProxy(android.os.IBinder remote) {
            mRemote = remote;
         }

         @Override
         public android.os.IBinder asBinder() {
            return mRemote;
         }

         @Override
         public void onBindSuccess() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               // Flags 0 make the call synchronous, so the caller blocks until the peer's method
               // has returned.
               boolean _status = mRemote.transact(TRANSACTION_onBindSuccess, _data, _reply,
                  0);
               // transact returns false when the remote side did not handle the code; the call
               // then goes to the default implementation if one is set, and otherwise to
               // readException below.
               if (!_status && getDefaultImpl() != null) {
                  getDefaultImpl().onBindSuccess();
                  return;
               }
               // Rethrows an exception the stub wrote into the reply; after writeNoException it
               // returns without throwing.
               _reply.readException();
            } finally {
               // The parcels go back to the pool in the finally block even when transact throws.
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public void onUnbind() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               boolean _status = mRemote.transact(TRANSACTION_onUnbind, _data, _reply,
                  0);
               if (!_status && getDefaultImpl() != null) {
                  getDefaultImpl().onUnbind();
                  return;
               }
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }
      }

      /**
       * The stub and the proxy share these constants, so the codes of the two methods always
       * match; they start at FIRST_CALL_TRANSACTION to stay clear of system codes.
       */
      static final int TRANSACTION_onBindSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
      static final int TRANSACTION_onUnbind = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
   }

   void onBindSuccess() throws RemoteException;

   void onUnbind() throws RemoteException;
}
