/*
 * A data holder that carries a process's identity, its main requester's personal and address data,
 * and a set of date ranges, flags and identifiers. Lombok generates the accessors and the
 * no-argument constructor. The two-argument constructor fills the requester fields and the process
 * id and description from the models. Every other field starts unset until a setter assigns it.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoSolicitacaoMesaVirtualProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.NivelUrgencia;
import br.com.seltebex.tramitacaoprocesso.model.processo.OrigemProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@Data
@NoArgsConstructor
public class ProcessoVO {
    private UUID id;
    private Integer codigo;
    private Integer exercicio;
    private Integer exercicioAte;
    private String descricao;
    private String tipo;
    private String cpfCnpj;
    private String nomeRequerente;
    private String nomeFantasia;
    private String cep;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private String uf;
    private String cidade;
    private String rg;
    private Timestamp dataNascimento;
    private String telefone;
    private String celular;
    private String email;
    private String site;
    private String inscricaoEstadual;
    private String inscricaoMunicipal;
    private List<SituacaoProcesso> situacoes;
    private UUID idLocalTramitacao;
    private UUID idTipoFluxoProcesso;
    private String fase;
    private UUID idEtapaProcesso;
    private Integer codigoResponsavel;
    private NivelUrgencia nivelUrgencia;
    /**
     * Boolean wrappers such as this one can hold null as well as true or false, so callers can
     * tell "not given" apart from false.
     */
    private Boolean somenteMeusProcessos;
    private Date dataInicioAbertura;
    private Date dataFimAbertura;
    private OrigemProcesso origemProcesso;
    private Boolean aceiteEletronico;
    private Boolean efetivado;
    private SimNao finalizado;
    private UUID idMesaVirtualPasta;
    private TipoSolicitacaoMesaVirtualProcesso tipoSolicitacao;
    private List<UUID> locais;
    private Boolean processosAtrasados;
    private UUID idCliente;
    private Date dataCriacaoInicio;
    private Date dataCriacaoFinal;
    private Date dataTramitacaoInicio;
    private Date dataTramitacaoFinal;
    private Date dataPrevisaoInicio;
    private Date dataPrevisaoFinal;
    private Integer autorOcorrencia;
    private String descricaoProcesso;
    private String descricaoFormulario;
    /**
     * Because this field and listarProcessosTramitadosNaWeb are primitives, they default to false
     * and can never be null. Lombok names their getters isVerificarUltimaOcorrencia and
     * isListarProcessosTramitadosNaWeb rather than get....
     */
    private boolean verificarUltimaOcorrencia;
    private TipoCaracteristica tipoCaracteristica;
    private UUID idModeloFormulario;
    private boolean listarProcessosTramitadosNaWeb;
    private UUID idClienteTramiteEntidades;

    // copia dos dados do processo e do requerente principal para o processoVO
    public ProcessoVO(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal) {
        // Both arguments must be non-null. A null requerentePrincipal throws NullPointerException
        // here, and a null processo throws later, at the description copy. The guard leaves tipo
        // null when the person type is missing, instead of failing on getDescricao.
        if (requerentePrincipal.getTipoPessoa() != null)
            this.tipo = requerentePrincipal.getTipoPessoa().getDescricao();
        // Plain field copies pass null values through unchanged, so any requester field may end up
        // null.
        this.cpfCnpj = requerentePrincipal.getCpfCnpj();
        this.nomeRequerente = requerentePrincipal.getNome();
        this.nomeFantasia = requerentePrincipal.getNomeFantasia();
        this.cep = requerentePrincipal.getCep();
        this.endereco = requerentePrincipal.getEndereco();
        this.numero = requerentePrincipal.getNumero();
        this.complemento = requerentePrincipal.getComplemento();
        this.bairro = requerentePrincipal.getBairro();
        // uf and cidade get the same guard as tipo. Each stores a readable text (the description
        // and the municipality name), not the referenced object.
        if (requerentePrincipal.getUf() != null)
            this.uf = requerentePrincipal.getUf().getDescricao();
        if (requerentePrincipal.getCidade() != null)
            this.cidade = requerentePrincipal.getCidade().getNomeMunicipio();
        this.rg = requerentePrincipal.getRg();
        this.dataNascimento = requerentePrincipal.getDataNascimento();
        this.telefone = requerentePrincipal.getTelefone();
        this.celular = requerentePrincipal.getCelular();
        this.email = requerentePrincipal.getEmail();
        this.site = requerentePrincipal.getSite();
        this.inscricaoEstadual = requerentePrincipal.getInscricaoEstadual();
        this.inscricaoMunicipal = requerentePrincipal.getInscricaoMunicipal();
        // Only the description and the id come from processo. Fields such as codigo, exercicio and
        // situacoes stay null after this constructor runs.
        this.descricao = processo.getDescricaoProcesso();
        this.id = processo.getIdProcesso();
    }
}
