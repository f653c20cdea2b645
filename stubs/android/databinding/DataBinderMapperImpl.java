// Stands in for the data binding runtime library (com.android.databinding:library), which is not
// served: the merged mapper that the data binding tools write for the app, joining the app
// module's mapper (and through collectDependencies the ones it depends on).
package android.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zego.ktv.DataBinderMapperImpl());
    }
}
