// Stand-in for the ResideMenu side-menu library: only the names MainPage uses; the app never builds a menu.
package com.special.ResideMenu;

public class ResideMenu {

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    public void closeMenu() {
        // no menu is ever shown, so there is nothing to close
    }
}
