/*
 * A binder stub whose two callbacks only write a debug log line, one when a peer reports a
 * successful bind and one on unbind.
 */
package com.bp.service;

import com.bp.util.Logger;

class BindStatusCallback extends MyAidlInterface.MyAidlStub {
   @Override
   public void onBindSuccess() {
      Logger.debug("bind service success");
   }

   @Override
   public void onUnbind() {
      Logger.debug("unbind");
   }
}
