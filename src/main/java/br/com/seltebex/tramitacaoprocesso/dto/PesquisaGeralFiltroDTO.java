/*
 * Holds the filter criteria, logged-user data and pagination parameters for a process search, and
 * turns them into a ProcessoQueryBuilder. The nested Builder fills one instance in steps. params
 * sets paging and the free-text filter. from copies the search criteria out of a ProcessoVO
 * request. The remaining builder methods add the client, logged-user and permission data that the
 * request does not carry. queryBuilder then hands the whole object to ProcessoQueryBuilder.init
 * and calls its steps in a fixed order, so any field those steps read must be set before it is
 * called.
 */
package br.com.seltebex.tramitacaoprocesso.dto;

import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoTemplate;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoSolicitacaoMesaVirtualProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.NivelUrgencia;
import br.com.seltebex.tramitacaoprocesso.model.processo.OrigemProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoQueryBuilder;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Descrição: Classe que contém todas as informações de filtro, utilizado na rotina de pesquisa geral
 */

@ToString
@Setter
@Getter
@EqualsAndHashCode(callSuper = true)
public class PesquisaGeralFiltroDTO extends ParamsPaginacaoTemplate<PesquisaGeralFiltroDTO> {

    /* Dados de filtro */
    private UUID idCliente;
    /**
     * Filled by Builder.from from the request's creation start date, or from its opening start
     * date when that is null; it stays null when both are null.
     */
    private Date dataCriacaoInicio;
    /**
     * Uses the same fallback as the start date: the request's creation end date, or else its
     * opening end date.
     */
    private Date dataCriacaoFinal;
    private Integer codigo;
    private Integer exercicio;
    private Integer exercicioAte;
    private List<SituacaoProcesso> situacoes;
    private String descricao;
    private List<UUID> idsLocalTramitacao;
    private UUID idTipoFluxoProcesso;
    private String fase;
    private UUID idEtapaProcesso;
    private String nomeRequerente;
    private String cpfCnpj;
    private Integer codigoResponsavel;
    private NivelUrgencia nivelUrgencia;
    private OrigemProcesso origemProcesso;
    /**
     * These boxed Booleans (somenteMeusProcessos, aceiteEletronico, efetivado) are copied from the
     * request unchanged, so null is a possible value distinct from false.
     */
    private Boolean somenteMeusProcessos;
    private Boolean aceiteEletronico;
    private Boolean efetivado;
    private SimNao finalizado;

    /* Dados do usuário logado */
    private NivelDeAutoridadePapel papelUsuarioLogado;
    private Integer codigoPessoaLogada;
    private String cpfCnpjPessoaLogada;
    /**
     * Primitive, so it stays false when the builder's supervisor method is never called; the
     * fiscal field below behaves the same way.
     */
    private boolean supervisor;

    /* Campos utilizados na rotina de visualização da mesa virtual */
    private UUID idMesaVirtualPasta;
    private TipoSolicitacaoMesaVirtualProcesso tipoSolicitacao;
    private Boolean processosAtrasados;

    /* Campos extra de filtro */
    private TipoCaracteristica tipoCaracteristica;
    private UUID idModeloFormulario;

    /* Filtro de tramitação */
    private Date dataTramitacaoInicio;
    private Date dataTramitacaoFinal;
    private Integer autorOcorrencia;

    /* Opção para listar processos tramitados via WEB */
    private boolean listarProcessosTramitadosNaWeb;
    private boolean verificarUltimaOcorrencia;

    /* Contexto da requisição */
    private boolean pesquisaGeral;

    /* Dados dos Formulários */
    private String descricaoFormulario;

    /* Regra de permissionamento de usuário do fiscal */
    private UUID idUsuarioLogado;
    /**
     * Boxed, unlike fiscal below, so Builder.regraVisualicaoFiscal accepts null and stores it as
     * is.
     */
    private Boolean regraVisualicaoFiscal;
    private boolean fiscal;

    /* Dados para filtro de tramitação entre entidades */
    private UUID idClienteTramiteEntidades;
    /**
     * Set only through Builder.idsProcessosTramiteEntidade; Builder.from leaves it untouched.
     */
    private List<UUID> idsProcessosTramiteEntidade;

    public PesquisaGeralFiltroDTO() {
    }

    /**
     * The chain runs on the builder returned by init(this), so each step works from this DTO's
     * field values at the time of the call. Steps are invoked in the order shown, starting with
     * joins and ending with filter, and what each one contributes is decided inside
     * ProcessoQueryBuilder. The final filter step receives the free-text filter inherited from
     * ParamsPaginacaoTemplate and set by Builder.params.
     */
    public ProcessoQueryBuilder queryBuilder() {
        return ProcessoQueryBuilder
                .init(this)
                .joins()
                .whereProcessoTramitaEntreEntidades()
                .filtrosNivelPermissaoLimitado()
                .filtrosAcessoLimitado()
                .dataCriacaoInicio()
                .dataCriacaoFinal()
                .codigo()
                .exercicio()
                .situacoes()
                .origemProcesso()
                .tipoCaracteristica()
                .descricao()
                .descricaoFormulario()
                .locaisTramitacao()
                .codigoResponsavel()
                .nivelUrgencia()
                .verificarUltimaOcorrencia()
                .dataTramitacaoInicio()
                .dataTramitacaoFinal()
                .autorOcorrencia()
                .listarProcessosTramitadosNaWeb()
                .somenteMeusProcessos()
                .tipoFluxoProcesso()
                .fase()
                .etapaProcesso()
                .nomeRequerente()
                .cpfCnpj()
                .usuarioLogado()
                .aceiteEletronico()
                .efetivado()
                .pastaMesaVirtual()
                .tipoSolicitacao()
                .processosAtrasados()
                .filter(filter);
    }

    /**
     * Verifica se foi informado um cliente de tramitação entre entidades diferente do cliente atual
     */
    public boolean idClientePodeTramitarEntreEntidades() {
        // Example: idCliente A and idClienteTramiteEntidades B gives true; both A gives false;
        // idClienteTramiteEntidades null gives false. When idCliente is null and the other is set,
        // equals(null) returns false, so the result is true.
        return this.idClienteTramiteEntidades != null && !this.idClienteTramiteEntidades.equals(this.idCliente);
    }

    /**
     * Each Builder wraps a single instance created in its constructor, and every method mutates it
     * in place. Calling a method after build still changes the DTO already returned, and reusing a
     * Builder for a second search shares the same object.
     */
    public static class Builder {

        private final PesquisaGeralFiltroDTO instance;

        public Builder() {
            this.instance = new PesquisaGeralFiltroDTO();
        }

        /**
         * Writes the four inherited pagination fields exactly as given, nulls included; no range
         * or format check is made here.
         */
        public Builder params(Integer skip, Integer take, String sort, String filter) {
            instance.setSkip(skip);
            instance.setTake(take);
            instance.setSort(sort);
            instance.setFilter(filter);
            return this;
        }

        /**
         * processoRequest must not be null, since its getters are called directly. Only search
         * criteria are copied. idCliente, the logged-user data, idsLocalTramitacao and
         * idsProcessosTramiteEntidade are not touched, so they keep whatever the other builder
         * methods set, whether before or after this call.
         */
        public Builder from(final ProcessoVO processoRequest) {
            // orElse evaluates the fallback getter eagerly, and the creation date wins whenever it
            // is non-null. For example, creation start null with opening start set stores the
            // opening start.
            instance.setDataCriacaoInicio(
                    Optional.ofNullable(processoRequest.getDataCriacaoInicio()).orElse(processoRequest.getDataInicioAbertura()));
            instance.setDataCriacaoFinal(
                    Optional.ofNullable(processoRequest.getDataCriacaoFinal()).orElse(processoRequest.getDataFimAbertura()));
            instance.setCodigo(processoRequest.getCodigo());
            instance.setExercicio(processoRequest.getExercicio());
            instance.setExercicioAte(processoRequest.getExercicioAte());
            instance.setSituacoes(processoRequest.getSituacoes());
            instance.setDescricao(processoRequest.getDescricao());
            instance.setIdTipoFluxoProcesso(processoRequest.getIdTipoFluxoProcesso());
            instance.setFase(processoRequest.getFase());
            instance.setIdEtapaProcesso(processoRequest.getIdEtapaProcesso());
            instance.setNomeRequerente(processoRequest.getNomeRequerente());
            instance.setCpfCnpj(processoRequest.getCpfCnpj());
            instance.setCodigoResponsavel(processoRequest.getCodigoResponsavel());
            instance.setNivelUrgencia(processoRequest.getNivelUrgencia());
            instance.setOrigemProcesso(processoRequest.getOrigemProcesso());
            instance.setSomenteMeusProcessos(processoRequest.getSomenteMeusProcessos());
            instance.setAceiteEletronico(processoRequest.getAceiteEletronico());
            instance.setEfetivado(processoRequest.getEfetivado());
            instance.setFinalizado(processoRequest.getFinalizado());
            instance.setIdMesaVirtualPasta(processoRequest.getIdMesaVirtualPasta());
            instance.setTipoSolicitacao(processoRequest.getTipoSolicitacao());
            instance.setProcessosAtrasados(processoRequest.getProcessosAtrasados());
            instance.setTipoCaracteristica(processoRequest.getTipoCaracteristica());
            instance.setIdModeloFormulario(processoRequest.getIdModeloFormulario());
            instance.setDataTramitacaoInicio(processoRequest.getDataTramitacaoInicio());
            instance.setDataTramitacaoFinal(processoRequest.getDataTramitacaoFinal());
            instance.setAutorOcorrencia(processoRequest.getAutorOcorrencia());
            instance.setListarProcessosTramitadosNaWeb(processoRequest.isListarProcessosTramitadosNaWeb());
            instance.setVerificarUltimaOcorrencia(processoRequest.isVerificarUltimaOcorrencia());
            instance.setDescricaoFormulario(processoRequest.getDescricaoFormulario());
            // Feeds idClientePodeTramitarEntreEntidades. The comparison with idCliente happens
            // only when that method runs, so setting idCliente before or after from gives the same
            // result.
            instance.setIdClienteTramiteEntidades(processoRequest.getIdClienteTramiteEntidades());
            return this;
        }

        public Builder idCliente(UUID idCliente) {
            instance.setIdCliente(idCliente);
            return this;
        }

        public Builder codigoPessoaLogada(Integer codigo) {
            instance.setCodigoPessoaLogada(codigo);
            return this;
        }

        public Builder cpfCnpjPessoaLogada(String cpfCnpjPessoaLogada) {
            instance.setCpfCnpjPessoaLogada(cpfCnpjPessoaLogada);
            return this;
        }

        /**
         * The field is a primitive boolean, so passing null throws a NullPointerException on
         * unboxing.
         */
        public Builder supervisor(Boolean supervisor) {
            instance.setSupervisor(supervisor);
            return this;
        }

        public Builder papelUsuarioLogado(NivelDeAutoridadePapel papel) {
            instance.setPapelUsuarioLogado(papel);
            return this;
        }

        /**
         * Like supervisor, null is not accepted, because the argument is unboxed into a primitive
         * field.
         */
        public Builder pesquisaGeral(Boolean ehPesquisaGeral) {
            instance.setPesquisaGeral(ehPesquisaGeral);
            return this;
        }

        public Builder idUsuarioLogado(UUID idUsuarioLogado) {
            instance.setIdUsuarioLogado(idUsuarioLogado);
            return this;
        }

        public Builder regraVisualicaoFiscal(Boolean regraVisualicaoFiscal) {
            instance.setRegraVisualicaoFiscal(regraVisualicaoFiscal);
            return this;
        }

        /**
         * Unlike regraVisualicaoFiscal, this Boolean is unboxed into a primitive field, so it must
         * not be null.
         */
        public Builder fiscal(Boolean fiscal) {
            instance.setFiscal(fiscal);
            return this;
        }

        public Builder idsLocalTramitacao(List<UUID> idsLocalTramitacao) {
            instance.setIdsLocalTramitacao(idsLocalTramitacao);
            return this;
        }

        public Builder idsProcessosTramiteEntidade(List<UUID> idsProcessosTramiteEntidade) {
            instance.setIdsProcessosTramiteEntidade(idsProcessosTramiteEntidade);
            return this;
        }

        /**
         * Returns the wrapped instance itself, not a copy, so repeated calls return the same
         * object.
         */
        public PesquisaGeralFiltroDTO build() {
            return instance;
        }

    }

}
