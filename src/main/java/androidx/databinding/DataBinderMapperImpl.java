package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: it joins the app's layouts (and, through the
 * app mapper's dependencies, the library ones).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new no.welralor.fixit.DataBinderMapperImpl());
  }
}
