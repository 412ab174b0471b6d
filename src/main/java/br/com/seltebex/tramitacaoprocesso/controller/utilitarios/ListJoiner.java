package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Classe que usa java.util.stream.Stream para operar com objetos de listas diferentes,
 * permitindo realizar um join (ou left join) a partir da lista da esquerda.
 *
 * @param <A> Classe da lista a esquerda para realizar o join.
 * @param <B> Classe da lista a direita para realizar o join, utilizando a key do contexto.
 * @param <C> Classe de retorno do join.
 * @param <K> Classe onde o campo de join é uma key de join.
 */
public class ListJoiner<A,B,C,K> {

    private List<A> listA;
    private List<B> listB;

    private Function<A,K> keyA;
    private Function<B,K> keyB;

    private BiFunction<A, B, C> mapper;
    private BiFunction<A, List<B>, C> groupMapper;

    private BiFunction<A, List<B>, Stream<C>> flatMapper;

    /**
     * When true, A elements with no matching B are kept; when false, they are dropped. Whichever
     * of joinB or leftJoinB is called last wins.
     */
    private boolean leftJoin;

    /**
     * Set by the last call to mapper, groupMapper or flatMapper. One of them must be called before
     * join, or the switch on null throws NullPointerException.
     */
    private MapperType mapperType;

    private enum MapperType {
        BASIC,
        GROUP,
        FLATTENNED
    }

    public static <A,B,C,K> ListJoiner<A,B,C,K> builder(){
        return new ListJoiner<>();
    }

    public ListJoiner<A,B,C,K> fromA(List<A> listA, Function<A,K> keyA){
        this.listA = listA;
        this.keyA = keyA;
        return this;
    }

    public ListJoiner<A,B,C,K> leftJoinB(List<B> listB, Function<B,K> keyB){
        this.listB = listB;
        this.keyB = keyB;
        this.leftJoin = true;
        return this;
    }

    public ListJoiner<A,B,C,K> joinB(List<B> listB, Function<B,K> keyB){
        this.listB = listB;
        this.keyB = keyB;
        this.leftJoin = false;
        return this;
    }
    public ListJoiner<A,B,C,K> mapper(BiFunction<A, B, C> mapper){
        this.mapper = mapper;
        this.mapperType = MapperType.BASIC;
        return this;
    }

    public ListJoiner<A,B,C,K> groupMapper(BiFunction<A, List<B>, C> groupMapper){
        this.groupMapper = groupMapper;
        this.mapperType = MapperType.GROUP;
        return this;
    }

    public ListJoiner<A,B,C,K> flatMapper(BiFunction<A, List<B>, Stream<C>> flatMapper){
        this.flatMapper = flatMapper;
        this.mapperType = MapperType.FLATTENNED;
        return this;
    }

    private Stream<C> stream() {
        // Duplicate keys in listB make toMap throw IllegalStateException, so use groupMapper when
        // a key can repeat. In a left join, an unmatched A gets null as its B.
        Map<K, B> bByKey = listB.stream().collect(Collectors.toMap(keyB, b -> b));

        // keyA is called twice per element, so it must return the same key each time.
        return listA.stream()
            .filter(a -> bByKey.containsKey(keyA.apply(a)) || leftJoin)
            .map(a -> mapper.apply(a, bByKey.get(keyA.apply(a))));
    }

    private Stream<C> groupStream() {
        // Each A receives all B with its key, in listB order; in a left join, an unmatched A
        // receives an empty list. groupingBy throws NullPointerException when keyB returns a null
        // key.
        Map<K, List<B>> bByKey = listB.stream().collect(Collectors.groupingBy(keyB));

        return listA.stream()
            .filter(a -> bByKey.containsKey(keyA.apply(a)) || leftJoin)
            .map(a -> groupMapper.apply(a, bByKey.getOrDefault(keyA.apply(a), List.of())));
    }

    private Stream<C> flatStream(){
        Map<K, List<B>> bByKey = listB.stream().collect(Collectors.groupingBy(keyB));

        // flatMapper may return zero or several C per A, so the output size need not match listA.
        return listA.stream()
            .filter(a -> bByKey.containsKey(keyA.apply(a)) || leftJoin)
            .flatMap(a -> flatMapper.apply(a, bByKey.getOrDefault(keyA.apply(a), List.of())));
    }

    public List<C> join() {
        return join(UnaryOperator.identity());
    }

    /**
     * streamOp can add steps such as sorting before collection. The returned list is unmodifiable,
     * and each call rebuilds the index from the current lists.
     */
    public List<C> join(final UnaryOperator<Stream<C>> streamOp) {
        final var base = getStreamByMapperType();
        return streamOp.apply(base).toList();
    }

    private Stream<C> getStreamByMapperType() {
        return switch (mapperType) {
            case FLATTENNED -> flatStream();
            case GROUP -> groupStream();
            case BASIC -> stream();
        };
    }
}
