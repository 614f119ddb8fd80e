package com.ixvovo.ucam.modules.magiclens;

/**
 * Receiver of MagiclensGlRenderData change events.
 */
public interface ObserverInterface {

	public enum ChangeType {
		CHANGE_PREVIEW_SIZE, CHANGE_CAMERA_ID, CHANGE_FILTER_TYPE, CHANGE_PREVIEW_DATA, CHANGE_CAPTURE, CHANGE_RELEASE_MEMORY
	}

	/**
	 * 变化通知接口函数，ChangeType 类型的参数表明是哪个属性变化
	 * 
	 * @param type
	 *            --属性类型
	 * @param mode
	 *            --拍照模式
	 */
	public void notifyChange(ChangeType type, Magiclens.CaptureMode mode);
}
