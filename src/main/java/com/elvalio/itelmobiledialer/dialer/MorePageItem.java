package com.elvalio.itelmobiledialer.dialer;

// One cell of the more page: icon, label and the class its icon opens.
final class MorePageItem {
    final int iconResource;
    final int title;
    final Class target;

    MorePageItem(int iconResource, int title, Class target) {
        this.iconResource = iconResource;
        this.title = title;
        this.target = target;
    }
}
