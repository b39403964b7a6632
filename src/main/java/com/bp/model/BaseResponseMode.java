package com.bp.model;

import com.bp.launcher.model.ResponseModel;

/**
 * The reply to an upload (feedback): the same envelope as every other request.
 */
public class BaseResponseMode extends ResponseModel {
}
