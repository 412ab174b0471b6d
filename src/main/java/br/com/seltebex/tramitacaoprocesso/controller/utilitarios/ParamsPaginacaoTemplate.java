package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;

import lombok.Data;

// Manter as anotações do Lombok ao atualizar este arquivo.
@Data
public abstract class ParamsPaginacaoTemplate<T> {

    protected Integer skip;
    protected Integer take;
    protected String sort;
    protected String filter;

    /**
     * Side effect: a null take is replaced by the default page size. Example: skip 20, take 10
     * gives page 20/10 + 1 = 3; a null or zero skip gives page 1. take must not be 0.
     */
    public Integer getNumeroPaginaAtual() {

        // Valor inicial: 1 ^ sempre será uma divisão de dois números
        Integer numeroPaginaAtual = 1;

        // Variavel de sistema: Sempre que não informado qual o tatamanho da página,
        // então este será o valor padrão:
        if(take == null) {

            this.take = VariavelSistema.LINHAS_DA_TABELAS;

        }

        // Recupera o número de reingistros que teriam que ser saltados, e com base neste valor,
        // calcular qual o número da página atual, com base no número de registros que serão
        // exibidos por página:
        if ( skip != null && skip > 0) {

            numeroPaginaAtual = skip/take + 1;

        }

        return numeroPaginaAtual;

    }

    public T comSortConverter() {

        // A null sort becomes "" so the converter never receives null from here.
        this.sort = this.sort != null ? this.sort : "";
        this.sort = TramitacaoProcessoSortConverter.convert(this.sort);

        return self();

    }

    public T comFilterConverterOr() {

        // Unlike sort, filter is passed as it is, including null.
        this.filter = TramitacaoProcessoFilterConverter.convertOperadorLogico(this.filter, "or");

        return self();

    }

    public T comFilterConverter() {

        this.filter = TramitacaoProcessoFilterConverter.convert(this.filter);

        return self();

    }

    /**
     * before is a regular expression (String.replaceAll), so characters such as . or ( must be
     * escaped; the chosen field must not be null.
     */
    public T replaceAll(ParamsPaginacaoTemplate.OpcaoQuery opcao, String before, String after) {

        switch(opcao) {

            case SORT:
                this.sort = this.sort.replaceAll(before, after);
                break;

            case FILTER:
                this.filter = this.filter.replaceAll(before, after);
                break;

            // Reached only if a constant is added to OpcaoQuery without a case here.
            default:
                throw new TramitacaoProcessoBusinessException("Opção de filtro inválida");

        }

        return self();

    }

    /**
     * Unchecked cast: T must be the concrete subclass itself, as ParamsPaginacaoVO does.
     */
    protected T self() { return (T) this; }

    public enum OpcaoQuery {

        SORT,
        FILTER

    }

}
