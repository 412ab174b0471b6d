/*
 * Builds a read-only view of one process for query screens by copying values out of a
 * ProcessoModel, its type, its current stage, an optional main applicant and an optional
 * responsible person into flat fields. The three-argument constructor does all the mapping, and
 * the four-argument one delegates to it before adding the attachment reason. Addresses are
 * assembled into one comma-separated string by getEndereco, and dates are turned into text.
 * Anonymous processes have their applicant, contact and address fields overwritten at the end, so
 * that masking step must stay last in the constructor.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.controller.processo.apensamento.MotivoApensamentoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.NivelUrgencia;
import br.com.seltebex.tramitacaoprocesso.model.processo.OrigemProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates accessors, equals, hashCode and toString over every field, so two instances are
 * equal only when all their fields, including those filled by setters, match. Fields that neither
 * constructor assigns, such as dataFinal or tempoProcesso, stay null until a setter is called.
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class ConsultaProcessoVO {

    private UUID id;

    private String tipoProcesso;

    private UUID idTipoFluxoProcesso;

    private Integer codigo;

    private Integer exercicio;

    private Timestamp dataInicial;

    private Timestamp dataFinal;

    private String nomeRequerente;

    private String cpfCnpjRequerente;

    private String nomeResponsavel;

    private String etapaProcessoAtual;

    private UUID idEtapaProcesso;

    private String descricao;

    private SimNao controlarOrdemEtapas;

    private SimNao anexarArquivo;

    private String formatoAceito;

    private SimNao finalizado;

    private String nomeOrigemProcesso;

    private String tempoProcesso;

    private SituacaoProcesso situacao;

    private String situacaoDescricao;

    private String nomeContato;

    private String telefoneContato;

    private String celularContato;

    private String emailContato;

    private Boolean aceiteEletronicoObrigatorio;

    private SimNao permiteOcorrenciaExtra;

    private Boolean ocorrenciaExtraVigente;

    private Boolean permiteSigiloParcial;

    private String mensagemLiberacao;

    private SituacaoProcesso situacaoAnterior;

    private String nomeLocalTramitacao;

    private Integer totalFases;

    private String enderecoProcesso;

    private UUID idProcessoPrincipal;

    private String dadosProcessoPrincipal;

    private String tipoCaracteristica;

    private String justificativaUrgencia;

    private MotivoApensamentoVO motivoApensamento;

    private SimNao principal;

    private SimNao obrigaAnexo;

    private SimNao obrigaPaginacao;

    private NivelUrgencia nivelUrgencia;

    private Boolean artigoDecretoVigente;

    private UUID idProcessoReferencia;

    private String dataCriacao;

    private String dataAtualizacao;

    private String usuarioCriador;

    private String usuarioAtualizador;

    private String nomeFantasia;

    private Integer codUltimaOcorrencia;

    private SimNao interno;

    private Boolean sigiloRequerente;

    private Boolean sigiloParcial;

    private OrigemProcesso origem;

    private Boolean liberacaoAutomaticaExterno;

    public ConsultaProcessoVO(ProcessoModel processo,
                              ProcessoRequerenteModel requerentePrincipal,
                              PessoaScpModel pessoa) {
        // The process, its type, its current stage and its status are dereferenced without checks,
        // so they must be non-null; the creation date must be non-null too, because it is
        // formatted unconditionally.
        super();
        this.id = processo.getIdProcesso();
        this.idTipoFluxoProcesso = processo.getTipoProcesso().getIdTipoFluxoProcesso();
        this.tipoProcesso = processo.getTipoProcesso().getTipoProcesso();
        this.interno = processo.getTipoProcesso().getInterno();
        this.permiteOcorrenciaExtra = processo.getTipoProcesso().getPermiteOcorrenciaExtra();
        this.etapaProcessoAtual = processo.getEtapaProcesso().getNome();
        this.anexarArquivo = processo.getEtapaProcesso().getAnexarArquivo();

        // The accepted file format is read only when the type has a file type; otherwise
        // formatoAceito stays null.
        if (processo.getTipoProcesso().getTipoArquivo() != null) {
            this.formatoAceito = processo.getTipoProcesso().getTipoArquivo().getFormatoAceito().getFormato();
        }

        // A missing responsible person leaves nomeResponsavel null rather than failing.
        if (pessoa != null) {
            this.nomeResponsavel = pessoa.getNome();
        }

        this.idEtapaProcesso = processo.getEtapaProcesso().getIdEtapaProcesso();

        var tipoCaracteristica = processo.getTipoProcesso().getTipoCaracteristica();

        // Processes of the FORMULARIO characteristic show a fixed description in place of their
        // own text.
        if (TipoCaracteristica.FORMULARIO.equals(tipoCaracteristica)) {
        	this.descricao = "Processo com característica formulário";
		}
		else {
			this.descricao = processo.getDescricaoProcesso();
		}

        this.nomeContato = processo.getNomeProcesso();

        // Retornar o nome do local da requisição, quando houver.
        if (processo.getLocalRequisicao() != null) {
            // The requisition location takes precedence over the applicant. In that case
            // nomeFantasia and cpfCnpjRequerente stay null, and they are also null when neither
            // source exists.
            this.nomeRequerente = processo.getLocalRequisicao().getNome();
        } else if (requerentePrincipal != null) {
        	this.nomeRequerente = requerentePrincipal.getNome();
            this.nomeFantasia = requerentePrincipal.getNomeFantasia();
        	this.cpfCnpjRequerente = requerentePrincipal.getCpfCnpj();
        }

        this.codigo = processo.getCodigo();
        this.exercicio = processo.getExercicio();
        // dataInicial keeps the raw Timestamp while dataCriacao below holds the same instant as
        // text.
        this.dataInicial = processo.getDataCriacao();
        this.controlarOrdemEtapas = processo.getTipoProcesso().getControlarOrdemEtapas();
        this.finalizado = processo.getFinalizado();
        this.justificativaUrgencia = processo.getJustificativaUrgencia();
        this.telefoneContato = processo.getTelefoneProcesso();
        this.celularContato = processo.getCelularProcesso();
        this.emailContato = processo.getEmailProcesso();
        this.situacao = processo.getSituacao();
        this.situacaoDescricao = processo.getSituacao().getDescricao();

        if (processo.getOrigem() != null) {
            this.nomeOrigemProcesso = processo.getOrigem().getDescricao();
        }

        // The address string is built only when the process does not reuse the same address;
        // otherwise enderecoProcesso stays null.
        if (!processo.getMesmoEnderecoProcesso()) {
            this.enderecoProcesso = this.getEndereco(processo);
        }

        this.idProcessoPrincipal = this.getValor(processo.getIdProcessoPrincipal());
        this.idProcessoReferencia = this.getValor(processo.getIdProcessoReferencia());
        // A new formatter is created per use, giving text such as "05/03/2024 14:07:09" with a
        // 24-hour clock in the JVM default time zone.
        this.dataCriacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(processo.getDataCriacao());

        // The update date is optional, so dataAtualizacao stays null for a process never updated.
        if (processo.getDataAtualizacao() != null) {
            this.dataAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(processo.getDataAtualizacao());
        }

        this.tipoCaracteristica = processo.getTipoProcesso().getTipoCaracteristica().name();
        this.obrigaAnexo = processo.getEtapaProcesso().getObrigaAnexo();
        this.obrigaPaginacao = processo.getTipoProcesso().getObrigaPaginacao();
        // A null partial-secrecy flag on the model becomes false.
        this.sigiloParcial = processo.getSigiloParcial() != null ? processo.getSigiloParcial() : false;
        this.origem = processo.getOrigem();
        // True only when the type's flag is SimNao.S; any other value gives false.
        this.liberacaoAutomaticaExterno = processo.getTipoProcesso().getLiberacaoAutomaticaExterno().equals(SimNao.S) ? true : false;

        // Processo anônimo: oculta os dados do requerente e de contato
        if (TipoCaracteristica.ANONIMO.equals(tipoCaracteristica)) {
            var anonimo = TipoCaracteristica.ANONIMO.getDescricao();
            nomeRequerente = anonimo;
            nomeContato = anonimo;
            nomeFantasia = anonimo;
            cpfCnpjRequerente = "00000000000";
            emailContato = anonimo;
            celularContato = anonimo;
            telefoneContato = anonimo;
            enderecoProcesso = anonimo;
        }
    }

    public ConsultaProcessoVO(ProcessoModel processo,
                              ProcessoRequerenteModel requerentePrincipal,
                              PessoaScpModel pessoa,
                              MotivoApensamentoVO motivoApensamento) {
        this(processo, requerentePrincipal, pessoa);
        // The attachment reason is the only field this constructor adds beyond the three-argument
        // mapping.
        this.motivoApensamento = motivoApensamento;
    }

    /**
     * Joins the address parts in a fixed order (CEP, street, number, complement, district, city,
     * state), skipping null parts and putting ", " between the parts that are kept. For example,
     * CEP "01310100", street "Av. X", number "10", city "Y" and state SP give "01310-100, Av. X,
     * 10, Y, SP". Returns an empty string when every part is null.
     */
    private String getEndereco(ProcessoModel processo) {
        String enderecoCompleto = "";
        String cep = processo.getCepProcesso();
        String endereco = processo.getEnderecoProcesso();
        String numero = processo.getNumeroProcesso();
        String complemento = processo.getComplementoProcesso();
        String bairro = processo.getBairroProcesso();
        String uf = processo.getUfProcesso() != null ? processo.getUfProcesso().name() : null;
        String cidade = processo.getCidadeProcesso() != null ? processo.getCidadeProcesso().getNomeMunicipio() : null;

        if (cep != null) {
            // An 8-character CEP gets a hyphen after the fifth character ("01310100" becomes
            // "01310-100"). Any other length is kept as given.
            enderecoCompleto = cep.length() == 8 ? cep.substring(0, 5) + "-" + cep.substring(5, cep.length()) : cep;
        }

        if (endereco != null) {
            // The separator is decided by whether the text built so far is empty, so an empty but
            // non-null earlier part adds no leading comma. A non-null empty part that comes after
            // other text still adds its ", ".
            enderecoCompleto = ((!enderecoCompleto.isEmpty() ? enderecoCompleto + ", " : "") + endereco);
        }

        if (numero != null) {
            enderecoCompleto = ((!enderecoCompleto.isEmpty() ? enderecoCompleto + ", " : "") + numero);
        }

        if (complemento != null) {
            enderecoCompleto = ((!enderecoCompleto.isEmpty() ? enderecoCompleto + ", " : "") + complemento);
        }

        if (bairro != null) {
            enderecoCompleto = ((!enderecoCompleto.isEmpty() ? enderecoCompleto + ", " : "") + bairro);
        }

        if (cidade != null) {
            enderecoCompleto = ((!enderecoCompleto.isEmpty() ? enderecoCompleto + ", " : "") + cidade);
        }

        if (uf != null) {
            enderecoCompleto = ((!enderecoCompleto.isEmpty() ? enderecoCompleto + ", " : "") + uf);
        }

        return enderecoCompleto;
    }

    /**
     * Returns its argument unchanged, null included.
     */
    private UUID getValor(UUID valor) {
        return valor != null ? valor : null;
    }
}
