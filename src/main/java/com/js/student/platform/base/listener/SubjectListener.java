/*
 * Delivers the loaded subject list as MenuInfo entries when loading succeeds.
 */
package com.js.student.platform.base.listener;

import com.js.student.platform.api.entity.MenuInfo;

import java.util.ArrayList;

public interface SubjectListener {
	void onSubjectSuccess(ArrayList<MenuInfo> list);
}
