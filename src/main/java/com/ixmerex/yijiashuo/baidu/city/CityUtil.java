/*
 * Sorts contacts in place, first by the letter group Utils.getAlpha gives for their name's pinyin,
 * then by the full pinyin ignoring case.
 */
package com.ixmerex.yijiashuo.baidu.city;

import com.talterel.android.util.PinYinUtil;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.model.ContactModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按名字拼音排序
 */
public class CityUtil {

	/**
	 * 按名字拼音的首字母分组、组内按拼音排序（与ContactAdapter的分组标题一致）。
	 * 就地排序，返回同一个列表。
	 */
	public static List<ContactModel> getContactList(List<ContactModel> list) {
		Collections.sort(list, new Comparator<ContactModel>() {
			@Override
			public int compare(ContactModel lhs, ContactModel rhs) {
				String l = PinYinUtil.getPingYin(lhs.getName());
				String r = PinYinUtil.getPingYin(rhs.getName());
				int byAlpha = Utils.getAlpha(l).compareTo(Utils.getAlpha(r));
				// Within one letter group, case-insensitive pinyin decides; equal names keep their
				// order because Collections.sort is stable.
				return byAlpha != 0 ? byAlpha : l.compareToIgnoreCase(r);
			}
		});
		return list;
	}
}
