// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.utils;

import java.lang.reflect.Field;

public class ArticReflection
{
    /**
     * Sets the public field of that name on target, converting a text value for an int field.
     * A name that target has no public field for is ignored.
     */
    public static void setValue(String name, Object value, Object target) throws Exception
    {
        Field field = null;
        try {
            field = target.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            return;
        }
        if (value instanceof String && (field.getType()==int.class || field.getType()==Integer.class))
            field.set(target, Integer.valueOf(((String) value).trim()));
        else
            field.set(target, value);
    }
}
