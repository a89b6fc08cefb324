/*
 * Argument check that throws IllegalArgumentException naming the parameter when the value is null.
 */
package unnamed;

public class Preconditions {

	
	public static Object requireNonNull(Object obj, String paramName){
		if(obj==null) throw new IllegalArgumentException(String.format("参数 %s 不能为空!", paramName));
		return obj;
	}
		
	
}
