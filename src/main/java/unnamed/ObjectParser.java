package unnamed;

/**
 * 把 JSON 文本解析为指定类型的对象
 */
public class ObjectParser<T> {

    private final Class<T> type;

    public ObjectParser(Class<T> type) {
        this.type = type;
    }

    /**
     * Null when the text is not JSON of that type.
     */
    public T parse(String json) {
        return GsonUtils.fromJson(json, type);
    }
}
