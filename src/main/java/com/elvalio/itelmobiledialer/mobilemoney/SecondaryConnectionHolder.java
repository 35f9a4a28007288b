package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;

/**
 * A second link to the money-transfer server; it reports its close with its own toast. Which
 * requests it carries is not shown by the code.
 */
final class SecondaryConnectionHolder extends ConnectionHolder {

    SecondaryConnectionHolder(Context context) {
        super(context);
    }

    @Override
    final Runnable closedToast() {
        return new SecondaryConnectionClosedToast(this);
    }
}
