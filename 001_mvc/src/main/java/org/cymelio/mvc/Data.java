package org.cymelio.mvc;

/**
* <b>function:</b>完成数据封装的接口，所有的数据封装bean都继承自本接口
*/
public interface Data {

}
