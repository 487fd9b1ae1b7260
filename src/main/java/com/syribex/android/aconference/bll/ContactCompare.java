/*
 * Orders conference contacts so that a contact whose FirstChar is '#' sorts after one whose
 * FirstChar is not. Any other pair is ordered by String order of the first element of
 * getSearchStringList, which therefore must not be empty.
 */
package com.syribex.android.aconference.bll;

import com.syribex.android.aconference.entity.EnConferenceContact;

import java.util.Comparator;

final class ContactCompare implements Comparator<EnConferenceContact> {
	public ContactCompare() {
	}

	@Override
	public int compare(EnConferenceContact object1, EnConferenceContact object2) {

		// 以'#'开头的联系人排在最后
		if (object1.FirstChar == '#' && object2.FirstChar != '#')
			return 1;
		else if (object1.FirstChar != '#' && object2.FirstChar == '#')
			return -1;
		else
			return object1.getSearchStringList().get(0).compareTo(object2.getSearchStringList().get(0));
	}
}
