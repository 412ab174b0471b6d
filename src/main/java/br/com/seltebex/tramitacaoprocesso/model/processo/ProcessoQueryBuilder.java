/*
 * Builds a process search query from a PesquisaGeralFiltroDTO by appending text and bound
 * parameters to two ConsultaConcatenador buffers: one for join clauses and one for the WHERE text.
 * A caller gets an instance from init, chains the public methods, and takes both buffers from
 * build. Each filter method reads the shared filtros and usually adds one AND condition with its
 * parameter, so the call order sets the text order. whereProcessoTramitaEntreEntidades writes the
 * WHERE keyword and has to come before the AND fragments. filtrosNivelPermissaoLimitado opens a
 * parenthesised group that only filtrosAcessoLimitado closes, so the two are used as a pair.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualConstant;
import br.com.seltebex.tramitacaoprocesso.dto.PesquisaGeralFiltroDTO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoSolicitacaoMesaVirtualProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ConsultaConcatenador;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ProcessoQueryBuilder {

    /**
     * Holds the WHERE text and the named parameters that the conditions bind;
     * filtrosAcessoLimitado and the private helpers write into it in several steps that build a
     * single parenthesised group.
     */
    private ConsultaConcatenador consulta = new ConsultaConcatenador();
    /**
     * Holds only join clauses; none of the shown joins adds a parameter to it.
     */
    private ConsultaConcatenador join = new ConsultaConcatenador();
    /**
     * Filter values read by every method; the builder never changes them.
     */
    private PesquisaGeralFiltroDTO filtros;

    /**
     * Private so that instances are only created through init.
     */
    private ProcessoQueryBuilder(PesquisaGeralFiltroDTO filtros) {
        this.filtros = filtros;
    }

    public static ProcessoQueryBuilder init(PesquisaGeralFiltroDTO filtros) {
        return new ProcessoQueryBuilder(filtros);
    }

    /**
     * Adds the inner joins to tipoProcesso and etapaProcesso and left joins for requerente and
     * localRequisicao, so processes without a requester or requesting location still match.
     * Conditions later refer to these aliases. The last join comes from
     * PesquisaGeralFiltroLocaisParaCanceladosSuspensos, chosen from the same filters.
     */
    public ProcessoQueryBuilder joins() {
        join.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        join.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        join.concatenar(" LEFT JOIN processo.requerentes requerente ");
        join.concatenar(" LEFT JOIN processo.localRequisicao localRequisicao ");
        join.concatenar(PesquisaGeralFiltroLocaisParaCanceladosSuspensos.leftJoinLocalOcorrenciasAnterioresParaSuspensoCancelado(filtros));
        return this;
    }

    /**
     * When access is limited, adds the person joins that the access rules refer to, then opens "
     * AND ( " with the secret-type, current-occurrence conditions. This open parenthesis is closed
     * in each branch of filtrosFiscalEPesquisaGeral. The ocorrencia alias is not declared by any
     * join in this builder, so the enclosing query has to provide it.
     */
    public ProcessoQueryBuilder filtrosNivelPermissaoLimitado() {
        if(acessoLimitado()){
            join.concatenar(" LEFT JOIN localRequisicao.pessoas localRequisicaoPessoas ");
            join.concatenar(" LEFT JOIN localRequisicaoPessoas.pessoa localRequisicaoPessoa ");
            join.concatenar(" LEFT JOIN ocorrencia.localTramitacao local ");
            join.concatenar(" LEFT JOIN LocalTramitacaoPessoaModel ltp ON (ltp.localTramitacao = local) ");
            join.concatenar(" LEFT JOIN local.pessoas pessoas ");
            join.concatenar(" LEFT JOIN pessoas.pessoa pessoa ");

            consulta.concatenar(" AND ( tipoProcesso.sigiloso = 'S' ");
            consulta.concatenar(" AND (ocorrencia.vigente = 1) ");
        }
        return this;
    }

    /**
     * Continues the group opened by filtrosNivelPermissaoLimitado by appending the OR alternatives
     * that make a process visible. Its early return uses the same acessoLimitado test, so the
     * group is only extended, and closed, when it was opened.
     */
    public ProcessoQueryBuilder filtrosAcessoLimitado() {
        if(!acessoLimitado()) return this;
        return filtrosPessoaLogada()
                .filtroAdministrador()
                .filtrosFiscalEPesquisaGeral();
    }

    private ProcessoQueryBuilder filtrosPessoaLogada() {
        consulta.concatenarSeNaoNulo("AND (\n" +
                "   tipoProcesso.quemVisualizaProcessoSigiloso = 'TODOS_LOCAL' AND\n" +
                "   (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)\n" +
                " )", filtros.getCodigoPessoaLogada());
        // Unlike the first block, this OR and its closing parenthesis are always written, so the
        // group text stays balanced whether or not a person code is present.
        consulta.concatenar(" OR ( ");
        consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'RESPONSAVEL' ");
        consulta.concatenar(" AND (ocorrencia.vigente = 1) ");
        consulta.concatenarSeNaoNulo("AND pessoas.tipo.idTipoPessoaTramitacao = 1\n" +
                "AND pessoa.codigo = :codigoPessoaLogada", filtros.getCodigoPessoaLogada());
        consulta.concatenar(" ) ");
        return this;
    }

    /**
     * Only for the ADMINISTRADOR role, adds an alternative that admits secret types whose
     * visibility is set to ADMINISTRADOR.
     */
    private ProcessoQueryBuilder filtroAdministrador() {
        if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(filtros.getPapelUsuarioLogado())) {
            consulta.concatenar(" OR ( ");
            consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'ADMINISTRADOR' ");
            consulta.concatenar(" ) ");
        }
        return this;
    }

    /**
     * Picks the last alternative and closes the group. A general search by a non-fiscal adds the
     * requester-CPF and related-person rules. A fiscal adds all non-secret types. Without a person
     * code, only the requester-CPF and non-secret current-occurrence rules are added. Otherwise
     * the current-location rules are added. Each branch writes the closing parenthesis for the
     * group.
     */
    private ProcessoQueryBuilder filtrosFiscalEPesquisaGeral() {
        if(!acessoLimitado()) return this;

        if (filtros.isPesquisaGeral() && !filtros.isFiscal()) {
            filtrosPesquisaGeralRequerenteEPessoasRelacionadas();
        } else if (filtros.isFiscal()) {
            consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N')");
            consulta.concatenar(")");
        } else if (filtros.getCodigoPessoaLogada() == null) {
            // This branch returns before codigoPessoaLogada is bound, because its fragment does
            // not use that placeholder.
            filtrosPessoaLogadaNaoInformada();
            return this;
        } else {
            filtrosApenasLocalAtualRequerente();
        }
        // Reached by the three branches whose text uses :codigoPessoaLogada, including
        // filtrosPessoaLogada's fragments.
        consulta.adicionarParametro("codigoPessoaLogada", filtros.getCodigoPessoaLogada());
        return this;
    }

    /**
     * When the client may move processes between entities, the match is only by the given process
     * ids. Otherwise a process matches if it belongs to the client or is in that id list. The id
     * list is bound in both cases because both texts use it.
     */
    public ProcessoQueryBuilder whereProcessoTramitaEntreEntidades(){
        if(filtros.idClientePodeTramitarEntreEntidades()){
            consulta.concatenar(" WHERE processo.idProcesso IN :idsProcessosTramiteEntidade ");
        }else{
            // The WHERE opens a parenthesis that the next line closes, so the OR stays inside it
            // and later AND conditions apply to both alternatives.
            consulta.concatenar(" WHERE (processo.idCliente = :idCliente ","idCliente", filtros.getIdCliente());
            consulta.concatenar(" OR processo.idProcesso IN :idsProcessosTramiteEntidade) ");
        }
        consulta.adicionarParametro("idsProcessosTramiteEntidade", filtros.getIdsProcessosTramiteEntidade());
        return this;
    }

    public ProcessoQueryBuilder dataCriacaoInicio() {
        consulta.concatenarSeNaoNulo(" AND processo.dataCriacao >= :dataCriacaoInicio ",
                "dataCriacaoInicio", filtros.getDataCriacaoInicio());
        return this;
    }

    /**
     * The final date goes through TreatDate.ajustaHoraPara23e59 before it is bound, while the
     * start date in dataCriacaoInicio is bound as given.
     */
    public ProcessoQueryBuilder dataCriacaoFinal() {
        if (filtros.getDataCriacaoFinal() != null) {
            consulta.concatenar(" AND processo.dataCriacao <= :dataCriacaoFinal ",
                    "dataCriacaoFinal", TreatDate.ajustaHoraPara23e59(filtros.getDataCriacaoFinal()));
        }
        return this;
    }

    public ProcessoQueryBuilder codigo() {
        consulta.concatenarSeNaoNulo(" AND processo.codigo = :codigo ", "codigo", filtros.getCodigo());
        return this;
    }

    /**
     * With both years set, this gives an inclusive range. With only exercicio, it is an equality
     * test. With only exercicioAte, nothing is added.
     */
    public ProcessoQueryBuilder exercicio() {
        if (filtros.getExercicio() != null && filtros.getExercicioAte() != null) {
            consulta.concatenar(" AND processo.exercicio >= :exercicio ");
            consulta.adicionarParametro("exercicio", filtros.getExercicio());
            consulta.concatenar(" AND processo.exercicio <= :exercicioAte ");
            consulta.adicionarParametro("exercicioAte", filtros.getExercicioAte());
        } else if (filtros.getExercicio() != null) {
            consulta.concatenar(" AND processo.exercicio = :exercicio ");
            consulta.adicionarParametro("exercicio", filtros.getExercicio());
        }
        return this;
    }

    public ProcessoQueryBuilder situacoes() {
        consulta.concatenarSeNaoVazio(" AND processo.situacao in (:situacoes) ", "situacoes", filtros.getSituacoes());
        return this;
    }

    public ProcessoQueryBuilder origemProcesso() {
        consulta.concatenarSeNaoNulo(" AND processo.origem = :origemProcesso ", "origemProcesso", filtros.getOrigemProcesso());
        return this;
    }

    /**
     * The form-model condition applies only when the characteristic is FORMULARIO and a model id
     * is set. A model id given with any other characteristic is ignored.
     */
    public ProcessoQueryBuilder tipoCaracteristica() {
        if (filtros.getTipoCaracteristica() != null) {
            consulta.concatenar(" AND tipoProcesso.tipoCaracteristica = :tipoCaracteristica  ");
            consulta.adicionarParametro("tipoCaracteristica", filtros.getTipoCaracteristica());
            if (filtros.getTipoCaracteristica().equals(TipoCaracteristica.FORMULARIO) && filtros.getIdModeloFormulario() != null) {
                consulta.concatenar(" AND tipoProcesso.modeloFormulario.idModeloFormulario = :idModeloFormulario  ");
                consulta.adicionarParametro("idModeloFormulario", filtros.getIdModeloFormulario());
            }
        }
        return this;
    }

    /**
     * Case-insensitive contains match: both sides are upper-cased and the value is wrapped in %.
     * For example, "taxa" is bound as "%TAXA%".
     */
    public ProcessoQueryBuilder descricao() {
        if (filtros.getDescricao() != null)
            consulta.concatenar(" AND UPPER(processo.descricaoProcesso) LIKE :descricao ", "descricao", "%" + filtros.getDescricao().toUpperCase() + "%");
        return this;
    }

    public ProcessoQueryBuilder descricaoFormulario() {
        if (filtros.getDescricaoFormulario() != null)
            consulta.concatenar(" AND UPPER(tipoProcesso.modeloFormulario.descricao) LIKE :descricaoFormulario ", "descricaoFormulario", "%" + filtros.getDescricaoFormulario().toUpperCase() + "%");
        return this;
    }

    /**
     * The location condition comes from PesquisaGeralFiltroLocaisParaCanceladosSuspensos and is
     * only requested when at least one location id is given. That helper also adds the matching
     * left join in joins.
     */
    public ProcessoQueryBuilder locaisTramitacao() {
        if (CollectionUtils.isNotEmpty(filtros.getIdsLocalTramitacao())) {
            consulta.concatenar(PesquisaGeralFiltroLocaisParaCanceladosSuspensos.filtroLocaisTramitacao(filtros));
        }
        return this;
    }

    /**
     * Both this and autorOcorrencia test ocorrencia.autor.codigo under different parameter names,
     * so using both with different values can match nothing.
     */
    public ProcessoQueryBuilder codigoResponsavel() {
        consulta.concatenarSeNaoNulo("  AND ocorrencia.autor.codigo = :codigoResposavel ", "codigoResposavel", filtros.getCodigoResponsavel());
        return this;
    }

    public ProcessoQueryBuilder nivelUrgencia() {
        consulta.concatenarSeNaoNulo("  AND ocorrencia.nivelUrgencia = :nivelUrgencia ", "nivelUrgencia", filtros.getNivelUrgencia());
        return this;
    }

    /**
     * Keeps only the row whose occurrence has the highest codigo for its process. The flag is
     * passed as a supplier so the concatenator decides whether to append.
     */
    public ProcessoQueryBuilder verificarUltimaOcorrencia() {
        consulta.concatenar(
                "AND ocorrencia.codigo = (\n" +
                        "    SELECT max(o.codigo) from ProcessoOcorrenciaModel o\n" +
                        "    WHERE o.processo.idProcesso = processo.idProcesso\n" +
                        ")", () -> filtros.isVerificarUltimaOcorrencia());
        return this;
    }

    public ProcessoQueryBuilder dataTramitacaoInicio() {
        consulta.concatenarSeNaoNulo("  AND ocorrencia.dataCriacao >= :dataTramitacaoInicio ",
                "dataTramitacaoInicio", filtros.getDataTramitacaoInicio());
        return this;
    }

    public ProcessoQueryBuilder dataTramitacaoFinal() {
        if (filtros.getDataTramitacaoFinal() != null) {
            consulta.concatenar("  AND ocorrencia.dataCriacao <= :dataTramitacaoFinal ",
                    "dataTramitacaoFinal", TreatDate.ajustaHoraPara23e59(filtros.getDataTramitacaoFinal()));
        }
        return this;
    }

    public ProcessoQueryBuilder autorOcorrencia() {
        consulta.concatenarSeNaoNulo("  AND ocorrencia.autor.codigo = :autorOcorrencia ",
                "autorOcorrencia", filtros.getAutorOcorrencia());
        return this;
    }

    /**
     * Binds a fixed UUID constant as the occurrence creator and does not use any filter value; the
     * supplier decides whether it is applied.
     */
    public ProcessoQueryBuilder listarProcessosTramitadosNaWeb() {
        consulta.concatenar("  AND ocorrencia.idUsuarioCriador = :idUsuarioCriadorOcorrencia ",
                "idUsuarioCriadorOcorrencia", UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"),
                () -> filtros.isListarProcessosTramitadosNaWeb());
        return this;
    }

    /**
     * Boolean.TRUE.equals treats a null getSomenteMeusProcessos as false.
     */
    public ProcessoQueryBuilder somenteMeusProcessos() {
        consulta.concatenar(" AND processo.idUsuarioCriador = :idUsuarioCriador ", "idUsuarioCriador",
                filtros.getIdUsuarioLogado(), () -> Boolean.TRUE.equals(filtros.getSomenteMeusProcessos()));
        return this;
    }

    public ProcessoQueryBuilder tipoFluxoProcesso() {
        consulta.concatenarSeNaoNulo(" AND tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ",
                "idTipoFluxoProcesso", filtros.getIdTipoFluxoProcesso());
        return this;
    }

    public ProcessoQueryBuilder fase() {
        consulta.concatenarSeNaoNulo(" AND etapaProcesso.fase = :fase ", "fase", filtros.getFase());
        return this;
    }

    public ProcessoQueryBuilder etapaProcesso() {
        consulta.concatenarSeNaoNulo(" AND etapaProcesso.idEtapaProcesso = :idEtapaProcesso ",
                "idEtapaProcesso", filtros.getIdEtapaProcesso());
        return this;
    }

    /**
     * Matches the upper-cased, %-wrapped name against the requester's name or the requesting
     * location's name, and always excludes ANONIMO types, so anonymous processes are never found
     * by name.
     */
    public ProcessoQueryBuilder nomeRequerente() {
        if (filtros.getNomeRequerente() != null) {
            consulta.concatenar("AND (( UPPER(requerente.nome) LIKE :nomeRequerente\n" +
                            "   OR  UPPER(localRequisicao.nome) LIKE :nomeRequerente\n" +
                            ") AND tipoProcesso.tipoCaracteristica != 'ANONIMO')",
                    "nomeRequerente", "%" + filtros.getNomeRequerente().toUpperCase() + "%");
        }
        return this;
    }

    /**
     * Contains match on the raw CPF/CNPJ text without upper-casing, so the formatting of the input
     * has to match the stored value.
     */
    public ProcessoQueryBuilder cpfCnpj() {
        if (filtros.getCpfCnpj() != null) {
            consulta.concatenar(" AND requerente.cpfCnpj LIKE :cpfCnpj ",
                    "cpfCnpj", "%" + filtros.getCpfCnpj() + "%");
        }
        return this;
    }

    /**
     * Applies only when no user id is present. It then keeps rows whose requester is not marked
     * sigilo and whose process type is not internal.
     */
    public ProcessoQueryBuilder usuarioLogado() {
        if (filtros.getIdUsuarioLogado() == null) {
            consulta.concatenar(" AND requerente.sigilo = :sigilo ");
            consulta.adicionarParametro("sigilo", false);
            consulta.concatenar(" AND tipoProcesso.interno = :interno ");
            consulta.adicionarParametro("interno", SimNao.N);
        }
        return this;
    }

    public ProcessoQueryBuilder aceiteEletronico() {
        consulta.concatenarSeNaoNulo(" AND processo.aceiteEletronico = :aceiteEletronico ",
                "aceiteEletronico", filtros.getAceiteEletronico());
        return this;
    }

    public ProcessoQueryBuilder efetivado() {
        consulta.concatenarSeNaoNulo(" AND processo.efetivado = :efetivado ", "efetivado", filtros.getEfetivado());
        return this;
    }

    public ProcessoQueryBuilder finalizado() {
        consulta.concatenarSeNaoNulo(" AND processo.finalizado = :finalizado ",
                "finalizado", filtros.getFinalizado());
        return this;
    }

    public ProcessoQueryBuilder pastaMesaVirtual() {
        if (filtros.getIdMesaVirtualPasta() != null) {
            if (filtros.getIdMesaVirtualPasta().equals(MesaVirtualConstant.ID_MESA_VIRTUAL_PASTA_TODOS)) {
                consulta.concatenar("   AND processo.idProcesso NOT IN ( ");
                consulta.concatenar("     SELECT pastaProcesso.processo.idProcesso  ");
                consulta.concatenar("       FROM MesaVirtualPastaProcessoModel pastaProcesso ");
                consulta.concatenar("      WHERE pastaProcesso.mesaVirtualPasta.mesaVirtualGaveta.idUsuario = :idUsuario ");
                consulta.adicionarParametro("idUsuario", filtros.getIdUsuarioLogado());
                consulta.concatenar("  ) ");
            } else {

                consulta.concatenar("   AND processo.idProcesso IN ( ");
                consulta.concatenar("     SELECT pastaProcesso.processo.idProcesso  ");
                consulta.concatenar("       FROM MesaVirtualPastaProcessoModel pastaProcesso ");
                consulta.concatenar("      WHERE pastaProcesso.mesaVirtualPasta.idMesaVirtualPasta = :idMesaVirtualPasta ");
                consulta.adicionarParametro("idMesaVirtualPasta", filtros.getIdMesaVirtualPasta());
                consulta.concatenar("    ) ");
            }
        }
        return this;
    }

    /**
     * The four named request types each add a fixed condition. Only MEUS_PROCESSOS_ABERTOS binds a
     * parameter. A null type and any other type both reach the last branch, which passes the type
     * to concatenarSeNaoNulo with no parameter name.
     */
    public ProcessoQueryBuilder tipoSolicitacao() {
        if (TipoSolicitacaoMesaVirtualProcesso.PROCESSOS_PENDENTES.equals(filtros.getTipoSolicitacao())) {
            consulta.concatenar(" AND processo.finalizado = 'N' ");
        } else if (TipoSolicitacaoMesaVirtualProcesso.MEUS_PROCESSOS_ABERTOS.equals(filtros.getTipoSolicitacao())) {
            consulta.concatenar(" AND processo.idUsuarioCriador = :idUsuarioLogado ");
            consulta.adicionarParametro("idUsuarioLogado", filtros.getIdUsuarioLogado());
        } else if (TipoSolicitacaoMesaVirtualProcesso.PROCESSOS_ABERTO_LOCAL.equals(filtros.getTipoSolicitacao())) {
            consulta.concatenar(" AND processo.localRequisicao.idLocalTramitacao IS NOT NULL ");
        } else if (TipoSolicitacaoMesaVirtualProcesso.PROCESSOS_AGUARDANDO_LIBERACAO.equals(filtros.getTipoSolicitacao())) {
            consulta.concatenar(" AND processo.situacao in ('AGUARDANDO_LIBERACAO', 'LIBERACAO_CANCELADA' ) ");
        } else {
            consulta.concatenarSeNaoNulo("AND processo.tipoProcesso.tipoCaracteristica = 'GERAL_ATUALIZACAO_CADASTRAL'\n" +
                            "AND processo.finalizado = 'N'\n",
                    filtros.getTipoSolicitacao());
        }
        return this;
    }

    /**
     * Any non-null value, including false, turns on this condition. A process counts as late when
     * it is open and its stage forecast date is before the bound current date, or when it is
     * finished and the forecast is before its last update.
     */
    public ProcessoQueryBuilder processosAtrasados() {
        if (filtros.getProcessosAtrasados() != null) {
            consulta.concatenar(" AND ( (processo.dataPrevisaoEtapa < :dataAtual AND processo.finalizado = 'N') ");
            consulta.concatenar("   OR (processo.dataPrevisaoEtapa < processo.dataAtualizacao AND processo.finalizado = 'S') ");
            consulta.concatenar("  )");
            consulta.adicionarParametro("dataAtual", TreatDate.ajustaHoraPara23e59(new Date()));
        }
        return this;
    }

    /**
     * Appends the caller's text as is when it is not blank; nothing is bound for it.
     */
    public ProcessoQueryBuilder filter(String filter) {
        consulta.concatenar(filter, () -> StringUtils.isNotBlank(filter));
        return this;
    }

    /**
     * Access is unrestricted for ADMINISTRADOR_SELTEBEX, ADMINISTRADOR and supervisors. It is
     * also unrestricted for a fiscal, unless getRegraVisualicaoFiscal() is true.
     */
    private boolean acessoLimitado() {
        return !NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(filtros.getPapelUsuarioLogado())
                && !NivelDeAutoridadePapel.ADMINISTRADOR.equals(filtros.getPapelUsuarioLogado())
                && !filtros.isSupervisor()
                && (!filtros.isFiscal() || filtros.getRegraVisualicaoFiscal());
    }

    /**
     * Adds three alternatives: the logged person is the requester by CPF/CNPJ, the type is not
     * secret and the person is at the current or requesting location, or the type is not secret
     * and the person wrote the occurrence. The last " ) " closes the group opened in
     * filtrosNivelPermissaoLimitado.
     */
    private ProcessoQueryBuilder filtrosPesquisaGeralRequerenteEPessoasRelacionadas() {
        consulta.concatenar(" OR ( requerente.cpfCnpj = :cpfCnpjPessoaLogada ) ");
        consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N' ");
        consulta.concatenar("     AND (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
        consulta.concatenar("     OR (tipoProcesso.sigiloso = 'N' AND ocorrencia.autor.codigo = :codigoPessoaLogada) ");
        consulta.concatenar("   ) ");
        consulta.concatenar(" ) ");
        parametroCpfCnpjPessoaLogada();
        return this;
    }

    /**
     * Like the general-search variant, but the non-secret alternative also needs the current
     * occurrence and a LocalTramitacaoPessoaModel link between the person and the location. No
     * occurrence-author alternative is added.
     */
    private ProcessoQueryBuilder filtrosApenasLocalAtualRequerente() {
        consulta.concatenar(" OR (requerente.cpfCnpj = :cpfCnpjPessoaLogada ) ");
        consulta.concatenar(" OR ( tipoProcesso.sigiloso = 'N' ");
        consulta.concatenar("     AND (ocorrencia.vigente = 1)");
        consulta.concatenar("     AND (ltp.pessoa.codigo = :codigoPessoaLogada)");
        consulta.concatenar("     AND (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
        consulta.concatenar("   ) ");
        consulta.concatenar(" ) ");
        parametroCpfCnpjPessoaLogada();
        return this;
    }

    private ProcessoQueryBuilder filtrosPessoaLogadaNaoInformada() {
        // The final ") )" closes the non-secret alternative and also the group from
        // filtrosNivelPermissaoLimitado.
        consulta.concatenar(" OR (requerente.cpfCnpj = :cpfCnpjPessoaLogada ) ")
                .concatenar(" OR (tipoProcesso.sigiloso = 'N' ")
                .concatenar("     AND (ocorrencia.vigente = 1) ) )");
        parametroCpfCnpjPessoaLogada();
        return this;
    }

    /**
     * Every branch that writes :cpfCnpjPessoaLogada calls this; the fiscal branch does not need
     * it.
     */
    private ProcessoQueryBuilder parametroCpfCnpjPessoaLogada() {
        consulta.adicionarParametro("cpfCnpjPessoaLogada", filtros.getCpfCnpjPessoaLogada());
        return this;
    }

    /**
     * Returns the builder's own two concatenator instances, so further calls on this builder still
     * change what the returned record holds.
     */
    public ConsultaProcessoDTO build() {
        return new ConsultaProcessoDTO(join, consulta);
    }

    /**
     * Keeps the join text apart from the condition text so the caller can place the joins after
     * its FROM clause and the conditions after them.
     */
    public static record ConsultaProcessoDTO(ConsultaConcatenador join, ConsultaConcatenador consulta) {
    }
}
