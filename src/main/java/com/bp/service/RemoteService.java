/*
 * A background service that mirrors LocalService. When started with the action "com.bp.service",
 * it binds to LocalService and calls onBindSuccess on that service's binder. It starts
 * LocalService again when the connection drops or when this service is destroyed. The bound flag
 * records whether any bind succeeded so onDestroy knows whether to unbind.
 */
package com.bp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bp.util.Logger;

public class RemoteService extends BGBaseService {
   /**
    * Created once in onCreate and used both for binding and for the unbind in onDestroy.
    */
   RemoteServiceConnection connection;
   private boolean bound;

   @Override
   public void onCreate() {
      super.onCreate();
      connection = new RemoteServiceConnection();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // unbindService would throw if no bind was made, so it is skipped then.
      if (bound) {
         unbindService(connection);
      }
      ServiceHelper.startServiceByName(this, LocalService.class.getName());
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent == null) {
         // A null intent, as the system passes when it recreates a sticky service, goes to the
         // base class without binding.
         return super.onStartCommand(intent, flags, startId);
      } else {
         if ("com.bp.service".equals(intent.getAction())) {
            try {
               boolean result = bindService(new Intent(this, LocalService.class), connection, Context.BIND_IMPORTANT);
               Logger.debug("bind service result.." + result);
               // Once true, the OR keeps it true, so a failed later attempt cannot cause onDestroy
               // to skip the unbind.
               bound = bound || result;
            } catch (Exception e) {
               e.printStackTrace();
            }
            // Only a start with the bind action returns START_STICKY; other actions get the base
            // class's result.
            return START_STICKY;
         }
      }

      return super.onStartCommand(intent, flags, startId);
   }

   class RemoteServiceConnection implements ServiceConnection {

      @Override
      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
         MyAidlInterface partner = MyAidlInterface.MyAidlStub.asInterface(iBinder);
         try {
            // Failures such as a RemoteException from a dead peer are printed; the restart is left
            // to onServiceDisconnected.
            partner.onBindSuccess();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
         // Called when the bound LocalService's process dies; starting it by name brings it back.
         ServiceHelper.startServiceByName(RemoteService.this, LocalService.class.getName());
      }
   }
}
