/*
 * Times one step. start stores the step name and current time, and report returns the name, step
 * and milliseconds elapsed since that start.
 */
package unnamed;

/**
 * 记录一次服务器请求的耗时（打点统计）。
 */
class KpiLogger {
    private final String name;
    private String step;
    private long startTime;

    KpiLogger(String name) {
        this.name = name;
    }

    void start(String step) {
        this.step = step;
        this.startTime = System.currentTimeMillis();
    }

    String report() {
        return name + " " + step + " 耗时 " + (System.currentTimeMillis() - startTime) + " ms";
    }
}
