// Stand-in for Luban (image compression): decides per path whether a file is compressed (false = keep it as it is).
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
