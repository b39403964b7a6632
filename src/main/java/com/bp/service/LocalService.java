/*
 * A background service that, when started with the action "com.bp.service", binds to RemoteService
 * and calls onBindSuccess on that service's binder through MyAidlInterface. If the connection
 * drops, or when this service is destroyed, it starts RemoteService again; RemoteService does the
 * same toward this class, so each one restarts the other. The bound flag connects onStartCommand
 * to onDestroy.
 */
package com.bp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bp.util.Logger;

public class LocalService extends BGBaseService {
   /**
    * Created once in onCreate and reused for every bind and for the unbind in onDestroy.
    */
   LocalServiceConnection connection;
   private boolean bound;

   @Override
   public void onCreate() {
      super.onCreate();
      connection = new LocalServiceConnection();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Unbinds only after a bind succeeded; unbindService throws otherwise.
      if (bound) {
         unbindService(connection);
      }
      ServiceHelper.startServiceByName(this, RemoteService.class.getName());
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
               boolean result = bindService(new Intent(this, RemoteService.class), connection, Context.BIND_IMPORTANT);
               Logger.debug("bind service result.." + result);
               // The OR keeps bound true once any bind has succeeded, so a later failed attempt
               // cannot clear it and skip the unbind.
               bound = bound || result;
            } catch (Exception e) {
               e.printStackTrace();
            }
            // Only the bind action makes the service sticky; any other action gets the base
            // class's return value.
            return START_STICKY;
         }
      }

      return super.onStartCommand(intent, flags, startId);
   }

   class LocalServiceConnection implements ServiceConnection {

      @Override
      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
         MyAidlInterface partner = MyAidlInterface.MyAidlStub.asInterface(iBinder);
         try {
            // A RemoteException from a dead peer, or any other exception, is printed and ignored;
            // the disconnect callback handles the restart.
            partner.onBindSuccess();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
         // Runs when the peer's process dies while still bound; starting the peer by name brings
         // it back.
         ServiceHelper.startServiceByName(LocalService.this, RemoteService.class.getName());
      }
   }

}
