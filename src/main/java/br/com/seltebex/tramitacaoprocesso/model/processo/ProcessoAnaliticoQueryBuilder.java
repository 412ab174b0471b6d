/*
 * Builds the pieces of an analytic query over process occurrences (alias ocorrencia) from a search
 * filter. Join clauses go into one concatenator, and the WHERE text with its named parameters into
 * another. build returns both with a fixed ORDER BY. Each montar variant runs joins first, then
 * the client condition that opens the WHERE, then the optional confidentiality block, then the
 * per-filter AND conditions. The joins depend on the same filter fields as the conditions, so
 * every alias a condition uses is joined. Fragments only accumulate in the instance fields, so one
 * instance should receive exactly one montar call.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.tramitacaoprocesso.dto.PesquisaGeralFiltroDTO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ConsultaConcatenador;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import org.apache.commons.collections4.CollectionUtils;

public class ProcessoAnaliticoQueryBuilder {

    /**
     * Collects the WHERE text and the values bound to its named placeholders.
     */
    private final ConsultaConcatenador consulta = new ConsultaConcatenador();
    /**
     * Collects the join clauses, kept apart from consulta and returned separately by build.
     */
    private final ConsultaConcatenador join = new ConsultaConcatenador();
    private final PesquisaGeralFiltroDTO filtros;
    /**
     * Cleared only by montarSomenteLocaisExcluidos. While false, exigeFiltroDeSigilo is false,
     * which drops both the confidentiality joins and the confidentiality conditions.
     */
    private boolean aplicarSigilo = true;

    private ProcessoAnaliticoQueryBuilder(final PesquisaGeralFiltroDTO filtros) {
        this.filtros = filtros;
    }

    /**
     * The constructor is private, so every builder starts with empty fragments and aplicarSigilo
     * true.
     */
    public static ProcessoAnaliticoQueryBuilder init(final PesquisaGeralFiltroDTO filtros) {
        return new ProcessoAnaliticoQueryBuilder(filtros);
    }

    public ProcessoAnaliticoQueryBuilder montar() {
        return joins()
                .whereCliente()
                .filtroSigilo()
                .filtros();
    }

    /**
     * Runs the full montar and then ANDs a condition keeping occurrences that have no local at
     * all, or whose LEFT-joined localTramitacao has a codigo.
     */
    public ProcessoAnaliticoQueryBuilder montarSomenteLocaisExistentes() {
        montar();
        consulta.concatenar(" AND  ( ocorrencia.localTramitacao IS NULL OR localTramitacao.codigo IS NOT NULL ) ");
        return this;
    }

    /**
     * Complement of montarSomenteLocaisExistentes: keeps occurrences that reference a local whose
     * joined row has no codigo. aplicarSigilo is cleared before joins() because joins() and the
     * precisaDe checks read exigeFiltroDeSigilo, and clearing it later would leave the
     * confidentiality joins in place. filtroSigilo is not called on this path.
     */
    public ProcessoAnaliticoQueryBuilder montarSomenteLocaisExcluidos() {
        aplicarSigilo = false;
        joins().whereCliente().filtros();
        consulta.concatenar(" AND  ocorrencia.localTramitacao IS NOT NULL AND localTramitacao.codigo IS NULL ");
        return this;
    }

    /**
     * Each step appends at most its own AND conditions. somenteTramitacoesReais always appends,
     * excluding extra occurrences, logically deleted occurrences and deleted processes.
     */
    private ProcessoAnaliticoQueryBuilder filtros() {
        return somenteTramitacoesReais()
                .exercicio()
                .codigo()
                .situacoes()
                .tipoFluxoProcesso()
                .etapaProcesso()
                .fase()
                .nomeRequerente()
                .cpfCnpj()
                .locaisTramitacao()
                .autorOcorrencia()
                .dataCriacao()
                .dataTramitacao()
                .origemProcesso()
                .descricao();
    }

    /**
     * processo and tipoProcesso are inner joins, so occurrences without them are dropped. The rest
     * are LEFT JOINs, so a missing etapa, local or autor still keeps the row.
     */
    private ProcessoAnaliticoQueryBuilder joins() {
        join.concatenar(" JOIN ocorrencia.processo processo ");
        join.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        join.concatenar(" LEFT JOIN ocorrencia.etapaProcesso etapaProcesso ");
        join.concatenar(" LEFT JOIN ocorrencia.localTramitacao localTramitacao ");
        join.concatenar(" LEFT JOIN ocorrencia.autor autor ");
        // requerente and localRequisicao are joined only when a condition references them, since a
        // LEFT JOIN on a collection repeats the occurrence row once per requester.
        if (precisaDeRequerente()) {
            join.concatenar(" LEFT JOIN processo.requerentes requerente ");
        }
        if (precisaDeLocalRequisicao()) {
            join.concatenar(" LEFT JOIN processo.localRequisicao localRequisicao ");
        }

        // The confidentiality conditions compare pessoa and localRequisicaoPessoa.
        // localRequisicaoPessoas needs the localRequisicao alias, which precisaDeLocalRequisicao
        // guarantees whenever this branch runs.
        if (exigeFiltroDeSigilo()) {
            join.concatenar(" LEFT JOIN localRequisicao.pessoas localRequisicaoPessoas ");
            join.concatenar(" LEFT JOIN localRequisicaoPessoas.pessoa localRequisicaoPessoa ");
            join.concatenar(" LEFT JOIN localTramitacao.pessoas pessoas ");
            join.concatenar(" LEFT JOIN pessoas.pessoa pessoa ");
        }
        return this;
    }

    /**
     * requerente is used by nomeRequerente, cpfCnpj and both branches of filtroSigilo.
     * localRequisicao is used by nomeRequerente and by the confidentiality joins.
     */
    private boolean precisaDeRequerente() {
        return filtros.getNomeRequerente() != null
                || filtros.getCpfCnpj() != null
                || exigeFiltroDeSigilo();
    }

    private boolean precisaDeLocalRequisicao() {
        return filtros.getNomeRequerente() != null
                || exigeFiltroDeSigilo();
    }

    private ProcessoAnaliticoQueryBuilder whereCliente() {
        // Opens the WHERE clause, so it must be appended before any fragment starting with AND.
        consulta.concatenar(" WHERE processo.idCliente = :idCliente ", "idCliente", filtros.getIdCliente());
        return this;
    }

    private ProcessoAnaliticoQueryBuilder somenteTramitacoesReais() {
        consulta.concatenar(" AND ocorrencia.ocorrenciaExtra = false ");
        consulta.concatenar(" AND ocorrencia.dataExclusao IS NULL ");
        consulta.concatenar(" AND processo.dataExclusao IS NULL ");
        return this;
    }

    private ProcessoAnaliticoQueryBuilder filtroSigilo() {
        if (!exigeFiltroDeSigilo()) {
            return this;
        }

        // Without a codigoPessoaLogada, the user sees only processes where they are a requester,
        // matched by CPF/CNPJ. The codigo parameter is not bound here because no fragment on this
        // branch references it.
        if (filtros.getCodigoPessoaLogada() == null) {
            consulta.concatenar(" AND ( requerente.cpfCnpj = :cpfCnpjPessoaLogada ) ");
            consulta.adicionarParametro("cpfCnpjPessoaLogada", filtros.getCpfCnpjPessoaLogada());
            return this;
        }

        consulta.concatenar(" AND ( ( tipoProcesso.sigiloso = 'S' ");
        consulta.concatenar("""
                AND (
                   tipoProcesso.quemVisualizaProcessoSigiloso = 'TODOS_LOCAL' AND
                   (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)
                 )""");
        consulta.concatenar(" OR ( ");
        consulta.concatenar("""
                  tipoProcesso.quemVisualizaProcessoSigiloso = 'RESPONSAVEL'\s
                AND pessoas.tipo.idTipoPessoaTramitacao = 1
                AND pessoa.codigo = :codigoPessoaLogada""");
        consulta.concatenar(" ) ");
        if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(filtros.getPapelUsuarioLogado())) {
            consulta.concatenar(" OR ( tipoProcesso.quemVisualizaProcessoSigiloso = 'ADMINISTRADOR' ) ");
        }
        consulta.concatenar(" ) ");
        consulta.concatenar(" OR ( requerente.cpfCnpj = :cpfCnpjPessoaLogada ) ");

        filtroNaoSigiloso();

        consulta.concatenar(" ) ");

        // Both parameters are bound after the text because both placeholders appear on this
        // branch.
        consulta.adicionarParametro("cpfCnpjPessoaLogada", filtros.getCpfCnpjPessoaLogada());
        consulta.adicionarParametro("codigoPessoaLogada", filtros.getCodigoPessoaLogada());
        return this;
    }

    private void filtroNaoSigiloso() {
        // A fiscal reaching this point sees every non-confidential process. Other users see one
        // only when they belong to the tramitacao or requesting local, or authored the occurrence.
        // AND binds tighter than OR, so each alternative repeats sigiloso = 'N'.
        if (filtros.isFiscal()) {
            consulta.concatenar(" OR ( tipoProcesso.sigiloso = 'N' ) ");
        } else {
            consulta.concatenar(" OR ( tipoProcesso.sigiloso = 'N' ");
            consulta.concatenar("     AND (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada) ");
            consulta.concatenar("     OR (tipoProcesso.sigiloso = 'N' AND autor.codigo = :codigoPessoaLogada) ");
            consulta.concatenar("   ) ");
        }
    }

    //  ANO
    private ProcessoAnaliticoQueryBuilder exercicio() {
        // Inclusive range on exercicio. Either bound may be given alone, for example only
        // exercicio, which leaves the upper end open.
        consulta.concatenarSeNaoNulo(" AND processo.exercicio >= :exercicio ", "exercicio", filtros.getExercicio());
        consulta.concatenarSeNaoNulo(" AND processo.exercicio <= :exercicioAte ", "exercicioAte", filtros.getExercicioAte());
        return this;
    }

    //  PROCESSO
    private ProcessoAnaliticoQueryBuilder codigo() {
        consulta.concatenarSeNaoNulo(" AND processo.codigo = :codigo ", "codigo", filtros.getCodigo());
        return this;
    }

    private ProcessoAnaliticoQueryBuilder situacoes() {
        consulta.concatenarSeNaoVazio(" AND processo.situacao IN :situacoes ", "situacoes", filtros.getSituacoes());
        return this;
    }

    private ProcessoAnaliticoQueryBuilder tipoFluxoProcesso() {
        consulta.concatenarSeNaoNulo(" AND tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ",
                "idTipoFluxoProcesso", filtros.getIdTipoFluxoProcesso());
        return this;
    }

    private ProcessoAnaliticoQueryBuilder etapaProcesso() {
        consulta.concatenarSeNaoNulo(" AND etapaProcesso.idEtapaProcesso = :idEtapaProcesso ",
                "idEtapaProcesso", filtros.getIdEtapaProcesso());
        return this;
    }

    private ProcessoAnaliticoQueryBuilder fase() {
        consulta.concatenarSeNaoNulo(" AND etapaProcesso.fase = :fase ", "fase", filtros.getFase());
        return this;
    }

    private ProcessoAnaliticoQueryBuilder nomeRequerente() {
        if (filtros.getNomeRequerente() == null) {
            return this;
        }

        // The term is upper-cased and wrapped in %, so 'silva' becomes '%SILVA%'. It is matched
        // against the upper-cased requester name or requesting local name. Processes whose type is
        // ANONIMO never match.
        consulta.concatenar("""
                AND (( UPPER(requerente.nome) LIKE :nomeRequerente
                   OR  UPPER(localRequisicao.nome) LIKE :nomeRequerente
                ) AND tipoProcesso.tipoCaracteristica != 'ANONIMO')""",
                "nomeRequerente", "%" + filtros.getNomeRequerente().toUpperCase() + "%");
        return this;
    }

    private ProcessoAnaliticoQueryBuilder cpfCnpj() {
        if (filtros.getCpfCnpj() == null) {
            return this;
        }

        // Substring match without case folding: '123' becomes '%123%'. The text must follow the
        // format stored in cpfCnpj.
        consulta.concatenar(" AND requerente.cpfCnpj LIKE :cpfCnpj ",
                "cpfCnpj", "%" + filtros.getCpfCnpj() + "%");
        return this;
    }

    private ProcessoAnaliticoQueryBuilder locaisTramitacao() {
        // CollectionUtils.isEmpty is true for both null and an empty list, so no IN is emitted
        // with an empty list.
        if (CollectionUtils.isEmpty(filtros.getIdsLocalTramitacao())) {
            return this;
        }

        consulta.concatenar(" AND ocorrencia.localTramitacao.idLocalTramitacao IN :idsLocalTramitacao ",
                "idsLocalTramitacao", filtros.getIdsLocalTramitacao());

        return this;
    }

    private ProcessoAnaliticoQueryBuilder autorOcorrencia() {
        // When autorOcorrencia and codigoResponsavel are both set, autor.codigo must equal both,
        // so differing values return no rows.
        consulta.concatenarSeNaoNulo(" AND autor.codigo = :autorOcorrencia ", "autorOcorrencia",
                filtros.getAutorOcorrencia());

        consulta.concatenarSeNaoNulo(" AND autor.codigo = :codigoResponsavel ", "codigoResponsavel",
                filtros.getCodigoResponsavel());
        return this;
    }

    /**
     * The end bound is passed through ajustaHoraPara23e59 before the comparison, while the start
     * bound is used as given.
     */
    private ProcessoAnaliticoQueryBuilder dataCriacao() {
        consulta.concatenarSeNaoNulo(" AND processo.dataCriacao >= :dataCriacaoInicio ",
                "dataCriacaoInicio", filtros.getDataCriacaoInicio());
        // Checked here rather than with concatenarSeNaoNulo because the value has to be adjusted
        // before binding.
        if (filtros.getDataCriacaoFinal() != null) {
            consulta.concatenar(" AND processo.dataCriacao <= :dataCriacaoFinal ", "dataCriacaoFinal",
                    TreatDate.ajustaHoraPara23e59(filtros.getDataCriacaoFinal()));
        }
        return this;
    }

    private ProcessoAnaliticoQueryBuilder dataTramitacao() {
        // Filters by the occurrence's own dataCriacao, i.e. when the tramitacao happened. The
        // final bound gets the same end-of-day adjustment as in dataCriacao.
        consulta.concatenarSeNaoNulo(" AND ocorrencia.dataCriacao >= :dataTramitacaoInicio ",
                "dataTramitacaoInicio", filtros.getDataTramitacaoInicio());
        if (filtros.getDataTramitacaoFinal() != null) {
            consulta.concatenar(" AND ocorrencia.dataCriacao <= :dataTramitacaoFinal ", "dataTramitacaoFinal",
                    TreatDate.ajustaHoraPara23e59(filtros.getDataTramitacaoFinal()));
        }
        return this;
    }

    private ProcessoAnaliticoQueryBuilder origemProcesso() {
        consulta.concatenarSeNaoNulo(" AND processo.origem = :origemProcesso ", "origemProcesso",
                filtros.getOrigemProcesso());
        return this;
    }

    private ProcessoAnaliticoQueryBuilder descricao() {
        if (filtros.getDescricao() == null) {
            return this;
        }

        // Uses the same upper-casing and % wrapping as nomeRequerente, so 'obra' becomes '%OBRA%'.
        consulta.concatenar(" AND UPPER(processo.descricaoProcesso) LIKE :descricao ",
                "descricao", "%" + filtros.getDescricao().toUpperCase() + "%");
        return this;
    }

    /**
     * Access is limited unless the user is ADMINISTRADOR_SELTEBEX, ADMINISTRADOR or a supervisor,
     * or is a fiscal whose visibility rule is not TRUE. A null rule counts as not TRUE.
     */
    public static boolean acessoLimitado(PesquisaGeralFiltroDTO filtros) {
        return !NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(filtros.getPapelUsuarioLogado())
                && !NivelDeAutoridadePapel.ADMINISTRADOR.equals(filtros.getPapelUsuarioLogado())
                && !filtros.isSupervisor()
                && (!filtros.isFiscal() || Boolean.TRUE.equals(filtros.getRegraVisualicaoFiscal()));
    }

    /**
     * Read by joins, the precisaDe checks and filtroSigilo. aplicarSigilo and the filter do not
     * change between those calls, so the joins added match the conditions added.
     */
    private boolean exigeFiltroDeSigilo() {
        return aplicarSigilo && acessoLimitado(filtros);
    }

    public ConsultaAnaliticaDTO build() {
        // The record holds the builder's own concatenator instances, not copies.
        return new ConsultaAnaliticaDTO(join, consulta, ordenacao());
    }

    private String ordenacao() {
        // Orders processes by year, then by number, and keeps each process's occurrences together
        // in codigo order.
        return " ORDER BY processo.exercicio, processo.codigo, ocorrencia.codigo ";
    }

    public record ConsultaAnaliticaDTO(
            ConsultaConcatenador join, ConsultaConcatenador consulta, String ordenacao) {
    }
}
