package ai.selbenex;

public final class R {
    private R() {
    }
}
