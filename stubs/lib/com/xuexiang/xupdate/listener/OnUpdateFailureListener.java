// Stand-in for the XUpdate library: told when an update check, download or install fails or finds nothing newer.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

public interface OnUpdateFailureListener {

    void onFailure(UpdateError error);
}
