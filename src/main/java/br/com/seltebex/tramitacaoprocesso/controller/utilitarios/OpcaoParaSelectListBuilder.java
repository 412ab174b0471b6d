/*
 * Turns a list of arbitrary items into OpcaoParaSelect options through a fluent builder: from
 * wraps the list, texto and valor or valorInt store mapping functions, and build applies them to
 * each item in list order. The text mapper must always be set, and valor takes precedence over
 * valorInt when both are given.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.List;
import java.util.function.Function;

public final class OpcaoParaSelectListBuilder<T> {

    private List<T> source;
    private Function<T, String> mapperTexto;
    private Function<T, String> mapperValor;
    private Function<T, Integer> mapperValorInt;

    private OpcaoParaSelectListBuilder(List<T> source) {
        this.source = source;
    }

    public static final <T> OpcaoParaSelectListBuilder<T> from(List<T> source) {
        return new OpcaoParaSelectListBuilder<>(source);
    }

    public OpcaoParaSelectListBuilder<T> texto(Function<T, String> mapperTexto) {
        this.mapperTexto = mapperTexto;
        return this;
    }

    public OpcaoParaSelectListBuilder<T> valor(Function<T, String> mapperValor) {
        this.mapperValor = mapperValor;
        return this;
    }

    public OpcaoParaSelectListBuilder<T> valorInt(Function<T, Integer> mapperValorInt) {
        this.mapperValorInt = mapperValorInt;
        return this;
    }

    public List<OpcaoParaSelect> build() {
        // Mappers are read only when build runs, so a mapper set after one build affects only
        // later builds; Stream.toList returns an unmodifiable list.
        return this.source.stream().map(this::buildItem).toList();
    }

    private OpcaoParaSelect buildItem(T item) {

        // Picks the string value when valor was set, otherwise the integer one, so at least one
        // must be set or applying the null mapper throws NullPointerException.
        return this.mapperValor != null
                ? buildFromString(item)
                : buildFromInt(item);
    }

    private OpcaoParaSelect buildFromString(T item) {

        return new OpcaoParaSelect(
                this.mapperValor.apply(item),
                this.mapperTexto.apply(item)
        );

    }

    private OpcaoParaSelect buildFromInt(T item) {

        return new OpcaoParaSelect(
                this.mapperValorInt.apply(item),
                this.mapperTexto.apply(item)
        );
    }

}
