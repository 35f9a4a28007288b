package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/** Host of the phone book lists: shows a contact's details, data {"name": String, "_id": long}. */
interface OnDetailsRequestListener {
    void showDetails(Bundle data);
}
