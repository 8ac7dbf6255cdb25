// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.interop.serialization;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.InputStream;

/**
 * JSON on Jackson. Objects are read and written by their fields (public or not, names from
 * @JsonProperty where given); getters and setters are never taken as properties. A class with
 * @JsonRootName is written wrapped under that name and read either wrapped or bare.
 */
public class Serialization
{
    private static final ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .setVisibility(PropertyAccessor.CREATOR, Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(SerializationFeature.INDENT_OUTPUT, true);

    public static Object deserialize(Class<?> type, File file) throws Exception
    {
        return fromTree(type, mapper.readTree(file));
    }

    public static Object deserialize(Class<?> type, InputStream input) throws Exception
    {
        if (input==null)
            throw new Exception("No data to deserialize " + type.getSimpleName());
        return fromTree(type, mapper.readTree(input));
    }

    public static void serialize(Object object, File file) throws Exception
    {
        mapper.writeValue(file, toTree(object));
    }

    /** Deep copy of the same class, sharing no sub-object with the original. */
    public static Object clone(Object object) throws Exception
    {
        if (object==null)
            return null;
        return mapper.treeToValue(mapper.valueToTree(object), object.getClass());
    }

    /** Deep value equality: same class and the same serialized content. */
    public static boolean equals(Object object1, Object object2) throws Exception
    {
        if (object1==null || object2==null)
            return object1==object2;
        if (object1.getClass()!=object2.getClass())
            return false;
        return mapper.valueToTree(object1).equals(mapper.valueToTree(object2));
    }

    private static JsonNode toTree(Object object)
    {
        JsonNode node = mapper.valueToTree(object);
        String rootName = rootName(object.getClass());
        if (rootName==null)
            return node;
        ObjectNode root = mapper.createObjectNode();
        root.set(rootName, node);
        return root;
    }

    private static Object fromTree(Class<?> type, JsonNode node) throws Exception
    {
        String rootName = rootName(type);
        if (rootName!=null && node!=null && node.isObject() && node.size()==1 && node.has(rootName) && node.get(rootName).isObject())
            node = node.get(rootName);
        if (node==null || node.isMissingNode())
            throw new Exception("No data to deserialize " + type.getSimpleName());
        return mapper.treeToValue(node, type);
    }

    private static String rootName(Class<?> type)
    {
        JsonRootName annotation = type.getAnnotation(JsonRootName.class);
        if (annotation==null || annotation.value().isEmpty())
            return null;
        return annotation.value();
    }
}
