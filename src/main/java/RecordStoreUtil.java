import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Holds one static RecordStore handle. Every open overwrites it, and each method closes it before
 * returning.
 */
public class RecordStoreUtil {
	/**********************************************************************
	 * 功能名: RecordStoreUtil 
	 * 概要: 存储管理类 
	 * 详细: RMS存储。 
	 **********************************************************************/
	/** 创建record store对象 * */
	private static RecordStore store = null;

	/**********************************************************************
	 * 功能名: DeleteStore 
	 * 概要: 删除record store 
	 * 参数: 
	 *    String sidName record store名称
	 **********************************************************************/
	public static void deleteStore(String sidName) {
		// The store is closed first because RMS refuses to delete a record store that is still
		// open. Any failure here is ignored.
		try {
			// 关闭记录库
			closeStore();
			// 删除记录库
			RecordStore.deleteRecordStore(sidName);
		} catch (Exception e) {

		}
	}

	/**********************************************************************
	 * 功能名: saveString 
	 * 概要: 保存String类型参数 
	 * 参数: 
	 * 		String sidName record store名称 
	 * 		String sData 需要保存的数据
	 **********************************************************************/
	static public void saveString(String sidName, String sData) {
		try {
			// 打开存储
			store = RecordStore.openRecordStore(sidName, true);

			// 数据转为字节
			byte[] recData = sData.getBytes();

			// 如果存的是第一条
			if (store.getNumRecords() < 1) {
				// 添加一条新数据到存储记录中
				store.addRecord(recData, 0, recData.length);
			} else {
				// 修改这条条数据
				int length = store.getNumRecords();
				// Record ids start at 1. With a single record this rewrites id 1, which is the
				// record loadString reads.
				store.setRecord(length, recData, 0, recData.length);
			}
		} catch (Exception e) {
			System.out.println("sjdfkajs");
		}
		// 关闭存储
		closeStore();
	}

	/**********************************************************************
	 * 功能名: closeStore 
	 * 概要: 关闭存储
	 **********************************************************************/
	public static void closeStore() {
		// Also called after a failed open or on a store that is already closed. Every exception is
		// swallowed, including one from a null handle.
		try {
			store.closeRecordStore();
		} catch (Exception e) {

		}
	}

	/**********************************************************************
	 * 功能名: splitString 
	 * 概要: 拆分字符串 
	 * 参数: 
	 * 		String source 要更改的字符串 
	 * 		String separator 分隔符
	 **********************************************************************/
	public static String[] splitString(String source, String separator) {
		// A null source returns null rather than an empty array.
		if (source != null) {
			// 创建一个向量
			Vector strVector = new Vector();
			// 把字符串两端的空格去掉
			String tStr = source.trim();
			// 把字符串的开始坐标默认为0
			int begin = 0;
			// 查找字符串中第一个分隔符的坐标
			int end = tStr.indexOf(separator, begin);
			// The source is trimmed first. Example: "1#2" split on "#" gives {"1","2"}. A trailing
			// separator adds an empty last element, and a source with no separator yields one
			// element.
			while (end != -1) {
				// 把子字符串加入到向量中
				strVector.addElement(tStr.substring(begin, end));
				begin = end + separator.length();
				end = tStr.indexOf(separator, begin);
			}
			strVector.addElement(tStr.substring(begin, tStr.length()));
			String[] stringArray = new String[strVector.size()];

			// 把向量中的数据拷向数组中
			strVector.copyInto(stringArray);
			return stringArray;
		}
		return null;
	}

	/**********************************************************************
	 * 功能名: loadString 
	 * 概要: 加载数据 
	 * 参数: 
	 * 		String sidName record store名称
	 **********************************************************************/
	public static String loadString(String sidName) {
		String sdata = null;
		byte[] recData = null;

		try {
			// 打开存储
			store = RecordStore.openRecordStore(sidName, true);
			// An empty store yields "0". If opening or reading throws, null is returned instead.
			if (store.getNumRecords() < 1) {
				sdata = "0";
			} else {
				// Only record id 1 is read. It is decoded with the platform default charset, the
				// same one getBytes uses in saveString.
				recData = store.getRecord(1);
				sdata = new String(recData, 0, recData.length);
			}
		} catch (Exception e) {

		}
		closeStore();
		return sdata;
	}

	/**********************************************************************
	 * 功能名: makeKey 
	 * 概要: 用#连接两个整数生成键 
	 * 参数: 
	 * 		int lv0 第一个数值
	 *		int lv1 第二个数值
	 **********************************************************************/
	public static String makeKey(int lv0, int lv1) {
		// Example: makeKey(3, 12) gives "3#12", and splitString(key, "#") recovers both parts.
		return Integer.toString(lv0) + '#' + Integer.toString(lv1);
	}

}
