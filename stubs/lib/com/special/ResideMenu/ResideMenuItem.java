// Stand-in for the ResideMenu side-menu library's menu row: only the type MainPage names.
package com.special.ResideMenu;

public class ResideMenuItem {
}
