/*
 * Carries one process-flow stage between the model and the views. The constructor builds it from
 * an EtapaProcessoModel plus a location list the caller has already prepared, turning the dates
 * into text and the icon bytes into a String. popularEtapaProcessoModelAtravesDoFormulario writes
 * the submitted values back onto a model and normalizes them: blank text becomes null, missing
 * flags get defaults, and dependent flags are forced when the flag they depend on demands it. The
 * id, dates and locations only travel from model to view, and neither method sets the user fields.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo;

import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoListagemVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Data
@NoArgsConstructor
public class EtapaProcessoVO {

    private UUID idEtapaProcesso;

    private Integer codigo;

    private String fase;

    private String nome;

    private Integer tempoMinimo;

    private Integer tempoMaximo;

    private EtapaProcesso etapa;

    private SimNao indefirir;

    private SimNao concluir;

    private SimNao todosLocais;

    private Integer sequencia;

    private Integer sequenciaPai;

    private SimNao anexarArquivo;

    private SimNao permiteAssinatura;

    private SimNao obrigaAssinatura;

    /**
     * Starts empty so an instance created with the no-args constructor has no null list; the model
     * constructor replaces it with the caller's list as given.
     */
    private List<LocalTramitacaoListagemVO> listaLocais = new ArrayList<>();

    private String icone;

    private String nomeIcone;

    private String dataCriacao;

    private String dataAtualizacao;

    private String usuarioCriador;

    private String usuarioAtualizador;

    private SimNao obrigaAnexo;

    public EtapaProcessoVO(final EtapaProcessoModel etapaProcesso, final List<LocalTramitacaoListagemVO> listaLocais) {
        this.idEtapaProcesso = etapaProcesso.getIdEtapaProcesso();
        this.codigo = etapaProcesso.getCodigo();
        this.fase = etapaProcesso.getFase();
        this.nome = etapaProcesso.getNome();
        this.tempoMinimo = etapaProcesso.getTempoMinimo();
        this.tempoMaximo = etapaProcesso.getTempoMaximo();
        this.etapa = etapaProcesso.getEtapa();
        this.indefirir = etapaProcesso.getIndefirir();
        this.concluir = etapaProcesso.getConcluir();
        this.todosLocais = etapaProcesso.getTodosLocais();
        this.sequencia = etapaProcesso.getSequencia();
        // The parent is the previous sequence, so sequence 3 gives sequenciaPai 2; a sequence of 0
        // leaves sequenciaPai null.
        if (this.sequencia != 0) {
            this.sequenciaPai = etapaProcesso.getSequencia() - 1;
        }
        this.listaLocais = listaLocais;
        this.anexarArquivo = etapaProcesso.getAnexarArquivo();
        this.permiteAssinatura = etapaProcesso.getPermiteAssinatura();
        this.obrigaAssinatura = etapaProcesso.getObrigaAssinatura();
        if (etapaProcesso.getIcone() != null) {
            // The icon bytes are decoded with the platform default charset, the same charset
            // getBytes uses when the icon is written back to the model.
            this.icone = new String(etapaProcesso.getIcone());
        }
        this.nomeIcone = etapaProcesso.getNomeIcone();
        // Produces text such as day/month/year followed by 24-hour time with seconds; the update
        // date is optional and stays null when the model has none.
        this.dataCriacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(etapaProcesso.getDataCriacao());
        if (etapaProcesso.getDataAtualizacao() != null) {
            this.dataAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(etapaProcesso.getDataAtualizacao());
        }
        this.obrigaAnexo = etapaProcesso.getObrigaAnexo();
    }

    /**
     * Mutates and returns the same model instance it receives, copying field by field with no
     * validation and leaving id, dates and locations untouched.
     */
    public EtapaProcessoModel popularEtapaProcessoModelAtravesDoFormulario(EtapaProcessoModel etapaProcesso) {

        if (this.codigo != null) {
            etapaProcesso.setCodigo(this.codigo);
        } else {
            etapaProcesso.setCodigo(null);
        }
        if (this.fase != null && !this.fase.isBlank()) {
            etapaProcesso.setFase(this.fase);
        } else {
            etapaProcesso.setFase(null);
        }
        if (this.nome != null && !this.nome.isBlank()) {
            etapaProcesso.setNome(this.nome);
        } else {
            etapaProcesso.setNome(null);
        }
        if (this.tempoMinimo != null) {
            etapaProcesso.setTempoMinimo(this.tempoMinimo);
        } else {
            etapaProcesso.setTempoMinimo(null);
        }
        if (this.tempoMaximo != null) {
            etapaProcesso.setTempoMaximo(this.tempoMaximo);
        } else {
            etapaProcesso.setTempoMaximo(null);
        }
        if (this.etapa != null) {
            etapaProcesso.setEtapa(this.etapa);
        } else {
            etapaProcesso.setEtapa(null);
        }

        if (this.indefirir != null) {
            etapaProcesso.setIndefirir(this.indefirir);
        } else {
            // A missing flag defaults to S.
            etapaProcesso.setIndefirir(SimNao.S);
        }

        // The form value is used only for a non-null stage other than FINAL; for example, a FINAL
        // stage with concluir N still stores S, and a null stage or a null concluir also stores S.
        if (this.concluir != null && this.etapa != null && !this.etapa.equals(EtapaProcesso.FINAL)) {
            etapaProcesso.setConcluir(this.concluir);
        } else {
            etapaProcesso.setConcluir(SimNao.S);
        }

        if (this.todosLocais != null) {
            etapaProcesso.setTodosLocais(this.todosLocais);
        } else {
            etapaProcesso.setTodosLocais(SimNao.N);
        }

        if (this.sequencia != null) {
            etapaProcesso.setSequencia(this.sequencia);
        } else {
            etapaProcesso.setSequencia(null);
        }

        if (this.anexarArquivo != null) {
            etapaProcesso.setAnexarArquivo(this.anexarArquivo);
            // The attachment requirement follows the attachment flag: when anexarArquivo is N or
            // absent, obrigaAnexo is forced to N; when it is S, the form's obrigaAnexo is copied
            // as is, even if null.
            if (this.anexarArquivo == SimNao.N) {
                etapaProcesso.setObrigaAnexo(SimNao.N);
            } else {
                etapaProcesso.setObrigaAnexo(this.obrigaAnexo);
            }
        } else {
            etapaProcesso.setAnexarArquivo(SimNao.N);
            etapaProcesso.setObrigaAnexo(SimNao.N);
        }

        if (this.permiteAssinatura != null) {
            etapaProcesso.setPermiteAssinatura(this.permiteAssinatura);
        } else {
            etapaProcesso.setPermiteAssinatura(SimNao.N);
        }

        // The requirement is kept only when this form's permiteAssinatura is S, so
        // obrigaAssinatura S paired with a null or N permiteAssinatura is stored as N.
        if (this.obrigaAssinatura != null && SimNao.S.equals(this.permiteAssinatura)) {
            etapaProcesso.setObrigaAssinatura(this.obrigaAssinatura);
        } else {
            etapaProcesso.setObrigaAssinatura(SimNao.N);
        }

        if (this.nomeIcone != null && !this.nomeIcone.isBlank()) {
            etapaProcesso.setNomeIcone(this.nomeIcone);
        } else {
            etapaProcesso.setNomeIcone(null);
        }

        if (this.icone != null && !this.icone.isBlank()) {
            // Encoded with the platform default charset, mirroring the decode in the constructor.
            etapaProcesso.setIcone(this.icone.getBytes());
        } else {
            etapaProcesso.setIcone(null);
        }

        return etapaProcesso;
    }

}
